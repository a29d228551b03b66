package evverio.seahelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.stub.StubBackend;

/**
 * The Robolectric host of the tests and the start: the stand-in backend, the app's launch as
 * Android does it, and the main looper idled until the app's network answers arrive.
 */
public final class AppHost {

    /** The member of the stand-in backend's data file. */
    public static final String MEMBER_PHONE = "+385911234567";

    private static StubBackend backend;

    /**
     * Starts the stand-in backend once per JVM on the port of the seahelp.api setting, lets
     * HttpURLConnection send PATCH as Android's does, and clears the app's singletons, which
     * Robolectric keeps from one test to the next.
     */
    public static synchronized StubBackend backend() {
        try {
            if (backend == null) {
                allowPatch();
                backend = StubBackend.start(URI.create(System.getProperty("seahelp.api")).getPort());
            }
            for (String name : new String[]{"data.GasStationManager", "data.LocationManager", "data.SeaHelpDataManager",
                    "data.UserManager", "data.WeatherManager", "server.SHServer_Singleton", "analytics.AnalyticsUtils"}) {
                for (Field field : Class.forName("evverio.seahelp." + name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                            && !field.getName().equals("API_BASEURL")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JVM's HttpURLConnection refuses PATCH, which Android's accepts: add it to its methods. */
    private static void allowPatch() throws Exception {
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.ensureClassInitialized(HttpURLConnection.class);
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        String[] known = (String[]) unsafe.getObject(base, offset);
        if (!Arrays.asList(known).contains("PATCH")) {
            String[] more = Arrays.copyOf(known, known.length + 1);
            more[known.length] = "PATCH";
            unsafe.putObject(base, offset, more);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app as Android does, from the launcher activity of the manifest, and follows it
     * to the screen that it opens once the data are synced.
     */
    public static Activity launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return follow(launcher);
    }

    /** Waits for the activity to start another one, then builds that one, resumed. */
    public static Activity follow(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Builds the activity that the intent names, through create, start and resume. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in through the app's own calls, as the sign-in screens do: a code for the phone, the
     * code from the stand-in's SMS, then the user of the token.
     */
    public static void signIn(String phone) {
        backend();
        SHServer_Singleton server = SHServer_Singleton.getInstance(RuntimeEnvironment.getApplication());
        JSONObject generated = call(listener -> server.loginGenerate(phone, listener));
        String token = call(listener -> server.loginValidate(generated.optString("pk"), backend.lastCode(phone), listener)).optString("token");
        UserManager.getInstance().setUserdataandtoken(call(listener -> server.getUser(token, listener)), token);
    }

    /** The signed-in user as the stand-in backend now holds it. */
    public static JSONObject serverUser() {
        SHServer_Singleton server = SHServer_Singleton.getInstance(RuntimeEnvironment.getApplication());
        return call(listener -> server.getUser(UserManager.getInstance().getUserToken(), listener));
    }

    /** One of the app's server calls, sent with the listener that it is given. */
    public interface Call {
        void send(SHServer_Singleton.RequestListener<JSONObject> listener);
    }

    /** Sends the call, waits for the backend's answer and returns it. */
    public static JSONObject call(Call call) {
        AtomicReference<Object> answer = new AtomicReference<>();
        call.send(new SHServer_Singleton.RequestListener<JSONObject>() {
            public void responseOk(JSONObject response) {
                answer.set(response);
            }

            public void responseFail(VolleyError error) {
                answer.set(error);
            }

            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        });
        idleUntil(() -> answer.get() != null);
        assertTrue("backend answered " + answer.get(), answer.get() instanceof JSONObject);
        return (JSONObject) answer.get();
    }
}
