package evverio.seahelp.gasstations;

import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzad;
import com.google.android.gms.maps.internal.zzi;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A real GoogleMap over a stand-in of the Play services map (not on this machine), for
 * play-services-maps 20.1.0 whose internal interfaces are obfuscated (zz* names). It keeps the
 * markers added and the adapter and click listener the app installs, and shows or clicks an info
 * window the way the map does.
 */
final class FakeGoogleMap {
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<zzaj> markerDelegates = new ArrayList<>();
    final GoogleMap map;
    private zzi infoWindowAdapter;
    private zzad infoWindowClickListener;

    FakeGoogleMap() {
        // The icon and camera factories are set up by MapsInitializer from Play services.
        BitmapDescriptorFactory.zza(stub(zzk.class));
        CameraUpdateFactory.zza(stub(ICameraUpdateFactoryDelegate.class));
        map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addMarker":
                            return addMarker((MarkerOptions) args[0]);
                        case "clear":
                            markers.clear();
                            markerDelegates.clear();
                            return null;
                        case "setInfoWindowAdapter":
                            infoWindowAdapter = (zzi) args[0];
                            return null;
                        case "setOnInfoWindowClickListener":
                            infoWindowClickListener = (zzad) args[0];
                            return null;
                        default:
                            return defaultValue(method.getReturnType());
                    }
                }));
    }

    /** The view the map would show for the marker: the adapter's window, else its contents. */
    View infoWindow(int marker) throws Exception {
        View window = (View) ObjectWrapper.unwrap(infoWindowAdapter.zzc(markerDelegates.get(marker)));
        return window != null ? window : (View) ObjectWrapper.unwrap(infoWindowAdapter.zzb(markerDelegates.get(marker)));
    }

    void clickInfoWindow(int marker) throws Exception {
        infoWindowClickListener.zzb(markerDelegates.get(marker));
    }

    private zzaj addMarker(final MarkerOptions options) {
        final String id = "m" + markers.size();
        zzaj marker = (zzaj) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{zzaj.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "zzj": return options.getPosition();
                        case "zzk": return id;
                        case "zzm": return options.getTitle();
                        case "zzE": return proxy == args[0];
                        case "equals": return proxy == args[0];
                        case "hashCode": return id.hashCode();
                        default: return defaultValue(method.getReturnType());
                    }
                });
        markers.add(options);
        markerDelegates.add(marker);
        return marker;
    }

    private static <T> T stub(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(FakeGoogleMap.class.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> defaultValue(method.getReturnType())));
    }

    private static Object defaultValue(Class<?> type) {
        if (type.isInterface()) return stub(type);
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }
}
