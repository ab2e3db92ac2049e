package internal.monetization.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import internal.monetization.drinking.DrinkingModule;
import mobi.melvono.BrightScreenConfig;
import mobi.melvono.LocalConfig;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private HttpServer server;
    private final CountDownLatch answered = new CountDownLatch(1);
    private String requestPath;

    private String serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            answered.countDown();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void start(String domain) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.init(context, LocalConfig.LocalConfigBuilder.create().setDomainUrl(domain).setPubId("10001").build());
    }

    private static ConfigResponse awaitVersion(String version) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ConfigResponse config = ConfigManager.getConfig();
            if (config != null && version.equals(config.getVersion())) {
                return config;
            }
            Thread.sleep(50);
        }
        return ConfigManager.getConfig();
    }

    @Test
    public void bundledDefaultIsHeldBeforeTheServerAnswers() {
        start("http://127.0.0.1:1");

        ConfigResponse config = ConfigManager.getConfig();
        assertEquals("1", config.getVersion());
        BrightScreenConfig drinking = DrinkingModule.getDrinkingConfig();
        assertNotNull(drinking);
        assertEquals(7200000, BrightScreenConfig.BrightScreenConfigAccessor.getBrightTime(drinking));
    }

    @Test
    public void serverConfigReplacesTheDefault() throws Exception {
        start(serve("{\"code\":0,\"version\":\"7\",\"data\":{\"drinking_config\":{\"open\":1,\"bright_time\":60000}}}"));

        ConfigResponse config = awaitVersion("7");
        assertEquals("7", config.getVersion());
        assertEquals(60000, BrightScreenConfig.BrightScreenConfigAccessor.getBrightTime(DrinkingModule.getDrinkingConfig()));
        assertTrue(requestPath, requestPath.startsWith("/p/config?pub_id=10001"));
    }

    @Test
    public void answer102KeepsTheHeldConfig() throws Exception {
        start(serve("{\"code\":102}"));

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals("1", ConfigManager.getConfig().getVersion());
    }
}
