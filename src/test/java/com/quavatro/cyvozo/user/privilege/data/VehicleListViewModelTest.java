/*
 * Tests VehicleListViewModel against a JDK HttpServer on a free local port. The server answers
 * three vehicle paths with the JSON held in answers, or with a bare 500 when a path has none, and
 * it logs every call in requests. Each test drives the view model, then await pumps the main
 * looper until its LiveData changes. Assertions then read both the LiveData and the request log.
 * setUp and tearDown reset the Rx plugins and the shared ConsumeLiveData, so no test sees
 * another's hooks or consume signal.
 */
package com.quavatro.cyvozo.user.privilege.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The vehicle bag tab: it lists the vehicles of api/vehicle/vehicle_bag, using one reloads the
 * bag and tells the other tabs, a tapped vehicle's pre-use text is fetched once per pending tap,
 * and a failed load ends loading with an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleListViewModelTest {
    /**
     * A bag with one entry: vehicle 31, named Rocket, with a count of 2. The first test checks
     * that these three values come through to VehicleGarageItem.
     */
    private static final String BAG = "{\"dm_error\":0,\"data\":{\"info\":[{\"count\":2,\"vehicle\":{\"id\":31,"
            + "\"name\":\"Rocket\",\"duration\":7,\"expire_time\":\"2027-01-01\",\"is_select\":false}}]}}";
    private HttpServer server;
    /**
     * Keyed by path. A path with no entry gets a 500, so the failed-load test needs no setup. The
     * map is concurrent because the server's handler thread reads it while the test thread writes
     * it.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Each entry is path + "?" + raw query, recorded before the answer, so calls that got a 500
     * are counted too. A call with no query is recorded as "path?null", which countOf still
     * counts.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Drops any scheduler hooks left by an earlier test, so the view model's Rx chains run on
        // the default schedulers.
        resetRx();
        // ConsumeLiveData is one shared instance. Clearing it means a non-null value later can
        // only come from this test's useVehicle.
        ConsumeLiveData.Companion.getInstance().setValue(null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] {"/api/vehicle/vehicle_bag", "/api/vehicle/use_vehicle",
                "/api/vehicle/use_vehicle_judge_txt"}) {
            server.createContext(path, exchange -> {
                requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
                String answer = answers.get(path);
                if (answer == null) {
                    // A length of -1 sends headers with no body.
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                // The length must be the UTF-8 byte count, not the string length, or the client
                // reads a short or hanging body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.setProperty(UrlHostResolver.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        ConsumeLiveData.Companion.getInstance().setValue(null);
        resetRx();
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        server.stop(0);
    }

    @Test
    public void bagListsTheServerVehiclesAndUsingOneReloadsItAndTellsTheOtherTabs() throws Exception {
        answers.put("/api/vehicle/vehicle_bag", BAG);
        answers.put("/api/vehicle/use_vehicle", "{\"dm_error\":0}");
        VehicleListViewModel vm = new VehicleListViewModel();

        vm.loadGarage();
        // Loading finishes off the main thread and is posted to the main looper, so the looper
        // must run before getItems has a value.
        await(() -> vm.getItems().getValue() != null);
        List<VehicleGarageItem> items = vm.getItems().getValue();
        assertEquals(1, items.size());
        assertEquals(31, items.get(0).getVehicle().getId());
        assertEquals("Rocket", items.get(0).getVehicle().getName());
        assertEquals(2, items.get(0).getCount());
        assertEquals(Boolean.FALSE, vm.getLoading().getValue());

        // The request log must show vehicle_res_id=31 and vehicle_child_id=7. After that, one more
        // vehicle_bag call follows: the first came from loadGarage, the reload makes 2.
        vm.useVehicle(31, 7);
        // Waits for both the signal and the reload, so the count assertion below does not race the
        // second request.
        await(() -> ConsumeLiveData.Companion.getInstance().getValue() != null && countOf("vehicle_bag") == 2);
        assertNotNull(ConsumeLiveData.Companion.getInstance().getValue());
        String use = requests.stream().filter(r -> r.startsWith("/api/vehicle/use_vehicle?")).findFirst().get();
        assertTrue(use, use.contains("vehicle_res_id=31") && use.contains("vehicle_child_id=7"));
        assertEquals(2, countOf("vehicle_bag"));
    }

    @Test
    public void failedLoadEndsLoadingWithAnEmptyList() throws Exception {
        // No answers are set, so vehicle_bag gets a 500.
        VehicleListViewModel vm = new VehicleListViewModel();

        vm.loadGarage();
        await(() -> vm.getItems().getValue() != null);

        assertTrue(vm.getItems().getValue().isEmpty());
        assertEquals(Boolean.FALSE, vm.getLoading().getValue());
    }

    @Test
    public void aSecondTapWhileThePreUseTextIsPendingIsIgnored() throws Exception {
        answers.put("/api/vehicle/use_vehicle_judge_txt", "{\"dm_error\":0,\"data\":{\"info\":\"Use it for 7 days?\"}}");
        VehicleListViewModel vm = new VehicleListViewModel();

        vm.requestPreUse(31, 7);
        // Sent while the judge text for 31/7 is still pending. The test expects only the first
        // tap's data and a single judge_txt call.
        vm.requestPreUse(32, 1);
        await(() -> vm.getPreUseData().getValue() != null);
        // The pause and a final idle give a late second request, or a late post, the chance to
        // appear before the test asserts that none did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        PreUseData data = vm.getPreUseData().getValue();
        assertEquals(31, data.getResId());
        assertEquals(7, data.getChildId());
        assertEquals("Use it for 7 days?", data.getMessage());
        assertEquals(1, countOf("use_vehicle_judge_txt"));
        assertFalse(requests.toString(), requests.toString().contains("vehicle_res_id=32"));
    }

    private long countOf(String name) {
        return requests.stream().filter(r -> r.startsWith("/api/vehicle/" + name + "?")).count();
    }

    /**
     * Returns silently after 10 s. A condition that never held then fails in the caller's
     * assertions, not with a timeout message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
