package evverio.seahelp;

import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A GoogleMap for the tests, where Google Play services' map host is missing: the real GoogleMap
 * class over a delegate (the interface the host implements) that keeps the markers added and the
 * listeners set and counts the camera moves, so a test can tap what the map would show. The marker delegate's methods are
 * obfuscated in play-services-maps 20.1.0: zzk id, zzm title, zzj position, zzB setVisible,
 * zzI isVisible, zzg hashCode, zzE equals (read off Marker with javap).
 */
public final class FakeMap {

    /** One marker on the fake map. */
    public static final class Pin {
        final String id;
        final MarkerOptions options;
        public boolean visible;
        final zzaj delegate;
        public final Marker marker;

        Pin(String id, MarkerOptions options) {
            this.id = id;
            this.options = options;
            this.visible = options.isVisible();
            this.delegate = (zzaj) Proxy.newProxyInstance(FakeMap.class.getClassLoader(), new Class<?>[]{zzaj.class},
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "zzk": return this.id;
                            case "zzm": return this.options.getTitle();
                            case "zzj": return this.options.getPosition();
                            case "zzB": visible = (Boolean) args[0]; return null;
                            case "zzI": return visible;
                            case "zzg": case "hashCode": return this.id.hashCode();
                            case "zzE": case "equals": return proxy == args[0];
                            default: return zero(method.getReturnType());
                        }
                    });
            this.marker = new Marker(delegate);
        }

        public String title() {
            return options.getTitle();
        }
    }

    public final List<Pin> pins = new ArrayList<>();
    /** How many times the app moved the camera. */
    public int cameraMoves;
    private final Map<String, Object> setters = new HashMap<>();
    public final GoogleMap map;

    public FakeMap() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) stub(ICameraUpdateFactoryDelegate.class));
        // Marker icons are made by the host's bitmap factory: here each bitmap is only wrapped.
        BitmapDescriptorFactory.zza((zzk) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{zzk.class},
                (proxy, method, args) -> method.getReturnType() == com.google.android.gms.dynamic.IObjectWrapper.class
                        ? ObjectWrapper.wrap(args == null ? new Object() : args[0]) : zero(method.getReturnType())));
        map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("addMarker")) {
                        Pin pin = new Pin("m" + pins.size(), (MarkerOptions) args[0]);
                        pins.add(pin);
                        return pin.delegate;
                    }
                    if (name.equals("clear")) {
                        pins.clear();
                    } else if (name.equals("moveCamera")) {
                        cameraMoves++;
                    } else if (name.startsWith("set") && args != null && args.length == 1) {
                        setters.put(name, args[0]);
                    }
                    return zero(method.getReturnType());
                }));
    }

    public Pin pin(String title) {
        for (Pin pin : pins) {
            if (pin.title().equals(title)) {
                return pin;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The app's listener that the map wrapped when the app called the setter. */
    public <T> T listener(String setter, Class<T> type) {
        Object wrapper = setters.get(setter);
        for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                try {
                    if (type.isInstance(field.get(wrapper))) {
                        return type.cast(field.get(wrapper));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " set through " + setter);
    }

    /** The info window that the map shows for the marker: the app adapter's window, else its contents. */
    public View window(Pin pin) {
        GoogleMap.InfoWindowAdapter adapter = listener("setInfoWindowAdapter", GoogleMap.InfoWindowAdapter.class);
        View frame = adapter.getInfoWindow(pin.marker);
        return frame != null ? frame : adapter.getInfoContents(pin.marker);
    }

    private static Object stub(Class<?> type) {
        return Proxy.newProxyInstance(FakeMap.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> zero(method.getReturnType()));
    }

    private static Object zero(Class<?> type) {
        if (type.isInterface()) return stub(type);
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
