/*
 * Starts test services through Robolectric's ServiceController with the case name in the intent,
 * then checks the ACTION_UPDATE_VIEW broadcasts they sent and their lines in the results file. The
 * hall service polls Calibrate on its own thread, and Calibrate reads its state from the file
 * named by hall.state.file. So the hall tests write that file and use await until results appear.
 * clearHallInput removes the property after each test so a later test sees no hall input.
 */
package com.qualcomm.qti.qmmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.qualcomm.qti.qmmi.bean.TestCase;
import com.qualcomm.qti.qmmi.framework.BaseService;
import com.qualcomm.qti.qmmi.testcase.Flashlightcold.FlashlightcoldService;
import com.qualcomm.qti.qmmi.testcase.Flashlightwarm.FlashlightwarmService;
import com.qualcomm.qti.qmmi.testcase.Hallsensor.HallsensorService;
import com.qualcomm.qti.qmmi.testcase.Touchpanelspi.TouchpanelspiService;
import com.xiaomi.sensor.Calibrate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TestServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearHallInput() {
        System.clearProperty("hall.state.file");
    }

    private <T extends Service> ServiceController<T> start(Class<T> service, String caseName) {
        Intent intent = new Intent(app, service).putExtra(BaseService.EXTRA_CASE_NAME, caseName);
        // create runs onCreate, and startCommand runs onStartCommand with flags 0 and startId 1,
        // so the case has already run when this returns.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<String> messages(String caseName) {
        List<String> messages = new ArrayList<>();
        // The shadow keeps every broadcast of the test in order, so the list holds one case's
        // messages as they were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BaseService.ACTION_UPDATE_VIEW.equals(intent.getAction())
                    && caseName.equals(intent.getStringExtra(BaseService.EXTRA_CASE_NAME))) {
                messages.add(intent.getStringExtra(BaseService.EXTRA_MESSAGE));
            }
        }
        return messages;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s. The final assert fails the test if the condition
     * still does not hold.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void touchpanelServiceFailsWithoutSelftestNode() throws Exception {
        // The FAIL line is already there right after start and destroy, so this case records
        // without any background wait.
        start(TouchpanelspiService.class, "TOUCHPANELSPI").destroy();
        assertTrue(messages("TOUCHPANELSPI").contains("TP_PATH is not exists\n"));
        assertEquals("FAIL", ResultsFile.last().get("TOUCHPANELSPI"));
    }

    @Test
    public void flashlightServicesShowTheirPromptAndStop() {
        // Each flashlight service broadcasts exactly this one prompt and nothing else.
        String prompt = app.getString(R.string.flashlisht_onoff);
        start(FlashlightwarmService.class, "FLASHLIGHTWARM").destroy();
        assertEquals(List.of(prompt), messages("FLASHLIGHTWARM"));
        start(FlashlightcoldService.class, "FLASHLIGHTCOLD").destroy();
        assertEquals(List.of(prompt), messages("FLASHLIGHTCOLD"));
    }

    /** Starts the hall service with the stand-in reading its state from input. */
    private ServiceController<HallsensorService> startHall(File input, String state)
            throws Exception {
        Files.writeString(input.toPath(), state);
        System.setProperty("hall.state.file", input.getPath());
        return start(HallsensorService.class, "HALLSENSOR");
    }

    @Test
    public void hallServiceReportsNearAndFarUntilDestroyed() throws Exception {
        File input = File.createTempFile("hall", ".txt");
        ServiceController<HallsensorService> hall = startHall(input, "1");
        // State 1 records PASS and shows near. Writing 0 makes a later poll record FAIL and show
        // far.
        await(() -> "PASS".equals(ResultsFile.last().get("HALLSENSOR")));
        assertTrue(messages("HALLSENSOR").contains("  near"));

        Files.writeString(input.toPath(), "0");
        await(() -> "FAIL".equals(ResultsFile.last().get("HALLSENSOR")));
        assertTrue(messages("HALLSENSOR").contains("  far"));

        hall.destroy();
        // After destroy the worker stops polling, so a new near state within 1.2 s adds no line.
        int recorded = ResultsFile.lines().size();
        Files.writeString(input.toPath(), "1");
        Thread.sleep(1200);
        assertEquals(recorded, ResultsFile.lines().size());
    }

    @Test
    public void hallServiceEndsOnAnErrorState() throws Exception {
        File input = File.createTempFile("hall", ".txt");
        // A negative state shows error and records FAIL once, and polling stops, so the 1 written
        // later adds nothing.
        ServiceController<HallsensorService> hall = startHall(input, "-1");
        await(() -> messages("HALLSENSOR").contains("  error"));
        assertEquals("FAIL", ResultsFile.last().get("HALLSENSOR"));

        Files.writeString(input.toPath(), "1");
        Thread.sleep(1200);
        assertEquals(List.of("HALLSENSOR:FAIL"), ResultsFile.lines());
        hall.destroy();
    }

    @Test
    public void hallServiceStopsWhenStoppedBeforeItsSocketOpens() throws Exception {
        File input = File.createTempFile("hall", ".txt");
        Thread stop;
        // The stand-in's calls lock its class, so the worker waits here to open the socket.
        synchronized (Calibrate.class) {
            HallsensorService hall = startHall(input, "1").get();
            stop = new Thread(() -> hall.stop(new TestCase("HALLSENSOR")));
            stop.start();
            await(() -> stop.getState() == Thread.State.WAITING);
        }
        stop.join(3000);
        boolean stopped = !stop.isAlive();
        // The input file is deleted before the assertion, so it is removed even if the stop thread
        // failed.
        Files.delete(input.toPath());
        assertTrue(stopped);
    }

    @Test
    public void hallServiceRecordsNothingWithoutTheDaemon() throws Exception {
        // With the property unset the socket cannot open, so the service only shows ready and
        // records nothing.
        start(HallsensorService.class, "HALLSENSOR").destroy();
        assertEquals(List.of("ready"), messages("HALLSENSOR"));
        assertTrue(ResultsFile.lines().isEmpty());
    }
}
