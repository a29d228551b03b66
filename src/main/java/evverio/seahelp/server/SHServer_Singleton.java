/*
 * Sends the app's calls to its backend HTTP API through one shared object built on Volley. Each
 * public endpoint method builds a header map and a JSON body, appends its path to API_BASEURL, and
 * hands them to one of three private helpers. The helpers turn the body back into JSON, attach a
 * 60-second retry policy and enqueue the request on a request queue that is created once and
 * reused. Results come back asynchronously through RequestListener.responseOk or responseFail. The
 * endpoints use three kinds of Authorization header: the user token as "Token ...", fixed Basic
 * credentials for shared map data, and a fallback value for notifications.
 */
package evverio.seahelp.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHServer_Singleton {
    private static final String TAG = "SHServer_Singleton";

    /**
     * Timeout in milliseconds (60 * 1000 = 60000) given to each request's DefaultRetryPolicy as
     * its starting timeout; Volley raises it by the default backoff multiplier on each retry.
     */
    private static final int TIMEOUT = 60*1000;

    /**
     * Every endpoint URL below is built by appending a path to this value. The system property
     * seahelp.api points it at another server, such as the stand-in backend of stubs/.
     */
    static String API_BASEURL = System.getProperty("seahelp.api", "https://api.backend.example");

    /**
     * The single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static SHServer_Singleton mInstance;
    /**
     * Created on the first request and reused for all later ones, so the endpoints share one
     * Volley queue.
     */
    private RequestQueue mRequestQueue;


    /**
     * Set only when the instance is constructed, so the Context from the first getInstance call is
     * the one used by the endpoints and by user_headers; later Contexts are ignored.
     */
    private static Context CONTEXT;

    /**
     * Authorization value that getNotifications sends when UserManager holds no user token.
     */
    String TOKEN_NOTIF = "Basic BASIC_AUTH_TOKEN_PLACEHOLDER";

    /**
     * Synchronized so two threads cannot both see null and build two instances; the context
     * argument matters only on the first call.
     */
    public static synchronized SHServer_Singleton getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SHServer_Singleton(context);

        }
        return mInstance;
    }

    private SHServer_Singleton(Context context) {
        storeContext(context);
    }


    private void storeContext(Context context) {

        CONTEXT = context;
    }

    /**
     * The context argument is used only when the queue does not exist yet; later calls return the
     * existing queue whatever context they pass.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Returns API_BASEURL as it stands now; the field is not final, so code in this package can
     * change what every later URL points to.
     */
    public static String getUrl() {
        return API_BASEURL;
    }

    /**
     * Callback contract for the endpoints: responseOk gets the parsed body (or Bitmap),
     * responseFail gets Volley's error; parseNetworkResponse is not called anywhere in this class.
     */
    public interface RequestListener<T> {
        void responseOk(T response);
        void responseFail(VolleyError error);
        Response parseNetworkResponse(NetworkResponse response);
    }

    /**
     * Shared path for requests whose response is a JSON object; the endpoints build the body with
     * JSONObject.toString and this method parses it back into a JSONObject for Volley.
     */
    private void basicJsonObjectRequest(Context context, String url, Map<String, String> headers,
                                        int method, String strBody, RequestListener<JSONObject> requestCallback) {
        // Copying the headers means later changes to the caller's map do not reach the queued
        // request, and a null map becomes an empty one, so getHeaders never returns null.
        final Map<String, String> reqHeaders;
        if (headers == null) {
            reqHeaders = new HashMap<>();
        } else {
            reqHeaders = new HashMap<>(headers);
        }

        JSONObject jsonBody = null;
        // If the string is not valid JSON the stack trace is printed and jsonBody stays null, so
        // the request is still sent, with no body.
        if (strBody != null) {
            try {
                jsonBody = new JSONObject(strBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JsonObjectRequest req = new JsonObjectRequest(method, url, jsonBody,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    requestCallback.responseOk(response);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                requestCallback.responseFail(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return reqHeaders;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Enqueuing returns at once; Volley calls the listeners later, on the main thread by
        // default.
        getRequestQueue(context).add(req);
    }

    /**
     * Same steps as basicJsonObjectRequest, but the body is parsed as a JSONArray and the response
     * is expected to be a JSON array; each caller in this class passes a null body.
     */
    private void basicJsonArrayRequest(Context context, String url, Map<String, String> headers, int method,
                                       String strBody, RequestListener<JSONArray> requestCallback) {
        final Map<String, String> reqHeaders;
        if (headers == null) {
            reqHeaders = new HashMap<>();
        } else {
            reqHeaders = new HashMap<>(headers);
        }

        JSONArray jsonBody =null;
        if (strBody != null) {
            try {
                jsonBody = new JSONArray(strBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JsonArrayRequest req = new JsonArrayRequest(method, url, jsonBody,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray response) {
                        requestCallback.responseOk(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                requestCallback.responseFail(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return reqHeaders;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        getRequestQueue(context).add(req);
    }

    /**
     * Fetches a URL and decodes the response into a Bitmap, using maxWidth and maxHeight as the
     * decode limits; scale type and decode config are both passed as null.
     */
    private void basicImageRequest(Context context, String url, int maxWidth, int maxHeight, Map<String, String> headers,
                                   RequestListener<Bitmap> requestCallback){
        final Map<String, String> reqHeaders;
        if (headers == null) {
            reqHeaders = new HashMap<>();
        } else {
            reqHeaders = new HashMap<>(headers);
        }

        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>(){
            public void onResponse(Bitmap response){
                requestCallback.responseOk(response);
            }
        }, maxWidth, maxHeight, null, null, new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error){
                requestCallback.responseFail(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return reqHeaders;
            }
        };

        imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        getRequestQueue(context).add(imageRequest);
    }

    /**
     * Unlike most endpoints, which take the token from UserManager, this reads it from
     * SeaHelpDataManager with the stored CONTEXT.
     */
    public Map<String, String> user_headers() {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + SeaHelpDataManager.getToken(CONTEXT));
        headers.put("Content-type", "application/json");

        return headers;
    }

    // Hex-encoded HMAC-SHA256 of the given phone number
    public static String generateHmac(String telephonenumberwithcountrycode) throws Exception {
        String secret ="HMAC_SECRET_PLACEHOLDER";
        String message=telephonenumberwithcountrycode;
        byte[] keyBytes = secret.getBytes(StandardCharsets.UTF_8);
        byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);

        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA256");
        sha256_HMAC.init(secretKey);

        byte[] hashBytes = sha256_HMAC.doFinal(messageBytes);
        StringBuilder stringBuilder = new StringBuilder();
        // Each byte becomes two lowercase hex digits, and Java's formatter maps a negative byte
        // into 0..255, so -1 gives "ff" and 10 gives "0a"; the 32-byte digest gives 64 characters.
        for (byte b : hashBytes) {
            stringBuilder.append(String.format("%02x", b));
        }
        return stringBuilder.toString();
    }


    /**
     * Values already held by UserManager win: the firstName, lastName and email arguments are used
     * only when the stored value is the empty string, and card_number is sent only when
     * membershipNumber is not null.
     */
    public void matchUser(String firstName, String lastName, String addressString, String email, String membershipNumber, boolean create, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        JSONObject jsonObjectMatch = new JSONObject();
        // The boolean becomes the query value, so create = true yields
        // "/api/backoffice/match?create=true" after the base URL.
        String createStr = create == true ? "true" : "false";
        try {
            if (membershipNumber != null)
                jsonObjectMatch.put("card_number", membershipNumber);
            if (UserManager.getInstance().getFirstName().equals(""))
                jsonObjectMatch.put("first_name", firstName);
            else
                jsonObjectMatch.put("first_name", UserManager.getInstance().getFirstName());
            if (UserManager.getInstance().getLastName().equals(""))
                jsonObjectMatch.put("last_name", lastName);
            else
                jsonObjectMatch.put("last_name", UserManager.getInstance().getLastName());

            if (UserManager.getInstance().getEmail().equals(""))
                jsonObjectMatch.put("email", email);
            else
                jsonObjectMatch.put("email", UserManager.getInstance().getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = String.format("%s/api/backoffice/match?create=%s", API_BASEURL, createStr);

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.POST, jsonObjectMatch.toString(), requestCallback);
    }

    /**
     * PATCHes the user record with the push token, the region and a language code derived from the
     * device's default locale by SeaHelpActivity.getLanguage.
     */
    public void updateFirebaseToken_Region_Language(String firebaseToken, String region, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        JSONObject jsonObjectFCM = new JSONObject();
        try {
            jsonObjectFCM.put("fcm_token", firebaseToken);
            jsonObjectFCM.put("current_region", region);
            jsonObjectFCM.put("lang",SeaHelpActivity.getLanguage(Locale.getDefault().getLanguage()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("JSON",jsonObjectFCM.toString());

        String URL = API_BASEURL + "/api/user";

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.PATCH, jsonObjectFCM.toString(), requestCallback);
    }

    /**
     * The token comes from the argument, not from UserManager, so the caller chooses which token
     * identifies the user.
     */
    public void getUser(String token, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + token);
        headers.put("Content-type", "application/json; charset=utf-8");

        String URL = API_BASEURL + "/api/user/me";

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.GET, null, requestCallback);
    }

    /**
     * Only fields that are not null are put in the body. The boat id in the URL comes from the
     * passed object.
     */
    public void updateBoat(SHBoat boat, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        JSONObject jsonObjectBoat = new JSONObject();
        try {
            // A null name is left out of the body; an empty name is first put and then overwritten
            // with "unknown".
            if(boat.name != null) {
                jsonObjectBoat.put("name", boat.name);
                // An empty name is sent as "unknown"
                if (boat.name.equals(""))
                    jsonObjectBoat.put("name", "unknown");
            }
            if (boat.marina != null)
                jsonObjectBoat.put("marina", boat.marina);
            if (boat.registration != null)
                jsonObjectBoat.put("registration", boat.registration);
            if (boat.make != null)
                jsonObjectBoat.put("make", boat.make);
            if (boat.model != null)
                jsonObjectBoat.put("model", boat.model);
            if (boat.year != null)
                jsonObjectBoat.put("year", boat.year);
            if (boat.flag != null)
                jsonObjectBoat.put("flag", boat.flag);
            if (boat.engine != null)
                jsonObjectBoat.put("engine", boat.engine);
            // The body keys use underscores where the fields do not: fueltype is sent as fuel_type
            // and hulltype as hull_type.
            if (boat.fueltype != null)
                jsonObjectBoat.put("fuel_type", boat.fueltype);
            if (boat.casco != null)
                jsonObjectBoat.put("casco", boat.casco);
            if (boat.charter_company != null)
                jsonObjectBoat.put("charter_company", boat.charter_company);
            if (boat.length != null)
                jsonObjectBoat.put("length", boat.length);
            if (boat.width != null)
                jsonObjectBoat.put("width", boat.width);
            if (boat.draught != null)
                jsonObjectBoat.put("draught", boat.draught);
            if (boat.hulltype != null)
                jsonObjectBoat.put("hull_type", boat.hulltype);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The boat id is inserted with %s, so its string form becomes the last path segment.
        String URL = String.format(API_BASEURL + "/api/boat/%s", boat.boatid);

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.PATCH, jsonObjectBoat.toString(), requestCallback);
    }

    /**
     * PATCHes the current user: each name or email field is sent only when not null, and
     * card_prefix and card_number are not sent by this method.
     */
    public void updateUser(SHUser user, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        JSONObject jsonObjectUser = new JSONObject();
        try {
            if (user.first_name != null)
                jsonObjectUser.put("first_name", user.first_name);
            if(user.last_name != null)
                jsonObjectUser.put("last_name", user.last_name);
            if(user.email != null)
                jsonObjectUser.put("email", user.email);
            // The address object is added when any of its four fields is set; org.json's put drops
            // a key whose value is null, so with only city set the body holds address {"city":
            // ...}.
            if (user.street_address != null || user.zip_code != null || user.country != null || user.city != null) {
                JSONObject address = new JSONObject();
                address.put("street_address", user.street_address);
                address.put("zip_code", user.zip_code);
                address.put("city", user.city);
                address.put("country", user.country);
                jsonObjectUser.put("address", address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = API_BASEURL + "/api/user";
        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.PATCH, jsonObjectUser.toString(), requestCallback);
    }

    /**
     * Starts login for a phone number: no headers are passed, so the header map is empty, and the
     * body pairs the number with its HMAC as secret_proof.
     */
    public void loginGenerate(String phone_number, final RequestListener<JSONObject> requestCallback) {
        JSONObject jsonObjectGenerate = new JSONObject();

        try {
            jsonObjectGenerate.put("phone_number", phone_number);
            // If generateHmac throws, secret_proof is left out and the request is still sent with
            // only phone_number.
            try {
                jsonObjectGenerate.put("secret_proof", generateHmac(phone_number));
            } catch (Exception e) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = API_BASEURL + "/login/generate";

        basicJsonObjectRequest(CONTEXT, URL, null, Request.Method.POST, jsonObjectGenerate.toString(), requestCallback);
    }

    /**
     * Completes login by sending the pk and otp values; only Content-type is set, with no
     * Authorization header.
     */
    public void loginValidate(String pk, String otp, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");

        JSONObject jsonObjectValidate = new JSONObject();
        try {
            jsonObjectValidate.put("pk", pk);
            jsonObjectValidate.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = API_BASEURL + "/login/validate";

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.POST, jsonObjectValidate.toString(), requestCallback);
    }

    /**
     * Builds HTTP Basic credentials: user and password are joined by a colon, Base64-encoded and
     * prefixed with "Basic ".
     */
    public Map<String, String> auth_headers() {
        String tmp = String.format("%s:%s", "API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER");
        // NO_WRAP keeps Base64 from adding line breaks, which would break the single-line header
        // value.
        String encodeBase64 = Base64.encodeToString(tmp.getBytes(), Base64.NO_WRAP);
        String encoded = "Basic "+ encodeBase64;

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", encoded);
        headers.put("Content-type", "application/json; charset=utf-8");

        return headers;
    }

    /**
     * This method and the next four GET shared data with the Basic credentials from auth_headers
     * rather than a user token; getappconfig expects an object, the others an array.
     */
    public void getbridges(final RequestListener<JSONArray> requestCallback) {
        String URL = API_BASEURL + "/api/bridge";

        basicJsonArrayRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);

    }

    public void getgasstation(final RequestListener<JSONArray> requestCallback) {
        String URL = API_BASEURL + "/api/gasstation";
        basicJsonArrayRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);
    }

    public void getpoi(final RequestListener<JSONArray> requestCallback) {
        String URL = API_BASEURL + "/api/poi";
        basicJsonArrayRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);
    }

    public void getappconfig(final RequestListener<JSONObject> requestCallback) {
        String URL = API_BASEURL + "/api/appconfig";
        basicJsonObjectRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);
    }

    public void getDataVersion(final RequestListener<JSONArray> requestCallback) {
        String URL = API_BASEURL + "/api/dataversion";
        basicJsonArrayRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);
    }

    public void getNotifications(final RequestListener<JSONArray> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");

        // A null token selects TOKEN_NOTIF; any non-null token, even an empty one, is sent as
        // "Token " plus that value.
        if(UserManager.getInstance().getUserToken() != null)
            headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());
        else
            headers.put("Authorization", TOKEN_NOTIF);

        // Region comes from the last known location and language from the device locale; both go
        // into the query with a fixed window of days=3.
        String region = LocationManager.getInstance().getLocation().getRegionCode();
        String language = SeaHelpActivity.getLanguage(Locale.getDefault().getLanguage());

        String URL = String.format("%s/api/notifications/last?days=3&region=%s&lang=%s", API_BASEURL, region, language);

        basicJsonArrayRequest(CONTEXT, URL, headers, Request.Method.GET, null, requestCallback);
    }

    /**
     * Asks for packages of every region through the fixed query region=ALL, using the Basic
     * credentials.
     */
    public void getMembershipPackages(final RequestListener<JSONArray> requestCallback) {
        String URL = API_BASEURL + "/api/packages?region=ALL";

        basicJsonArrayRequest(CONTEXT, URL, auth_headers(), Request.Method.GET, null, requestCallback);
    }

    /**
     * POSTs the requested API version under api_version, authorised with the user token.
     */
    public void getEphemeralKey(String apiVersion, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        String URL = API_BASEURL + "/api/ephemeralkey";

        JSONObject jsonObjectAPIVersion = new JSONObject();
        try {
            jsonObjectAPIVersion.put("api_version", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.POST, jsonObjectAPIVersion.toString(), requestCallback);
    }

    /**
     * A membershipId of 0 or more attaches the payment to that membership; a negative id instead
     * sends a boat named "unknown", so -1 with boatLength "8.5" gives boat
     * {"name":"unknown","length":"8.5"}.
     */
    public void createPayment(String stripeToken, String boatLength, int packageId, int membershipId, String validFrom, String idempotencyKey, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        String URL = API_BASEURL + "/api/payment";

        JSONObject jsonObjectPayment = new JSONObject();
        try {
            jsonObjectPayment.put("token", stripeToken);
            jsonObjectPayment.put("idempotency_key", idempotencyKey);
            jsonObjectPayment.put("package_id", packageId);
            if(membershipId >= 0)
                jsonObjectPayment.put("membership_id", membershipId);
            else {
                JSONObject jsonObjectBoat = new JSONObject();
                jsonObjectBoat.put("name", "unknown");
                if(boatLength != null)
                    jsonObjectBoat.put("length", boatLength);
                jsonObjectPayment.put("boat", jsonObjectBoat);
            }
            // valid_from is sent only when it is neither null nor empty.
            if(validFrom != null && !"".equals(validFrom))
                jsonObjectPayment.put("valid_from", validFrom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.POST, jsonObjectPayment.toString(), requestCallback);
    }

    /**
     * Unlike createPayment, this always sends a boat object named "unknown", and its length, when
     * given, is sent as a JSON number rather than a string.
     */
    public void getPaymentIntent(int packageId, String idempotencyKey, String validFrom, Double boatLength, final RequestListener<JSONObject> requestCallback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/json; charset=utf-8");
        headers.put("Authorization", "Token " + UserManager.getInstance().getUserToken());

        String URL = API_BASEURL + "/api/paymentintent";

        JSONObject jsonObjectPayment = new JSONObject();
        try {
            jsonObjectPayment.put("package_id", packageId);
            jsonObjectPayment.put("idempotency_key", idempotencyKey);

            JSONObject jsonObjectBoat = new JSONObject();
            jsonObjectBoat.put("name", "unknown");
            if(boatLength != null)
                jsonObjectBoat.put("length", boatLength.doubleValue());
            jsonObjectPayment.put("boat", jsonObjectBoat);

            if(validFrom != null && !"".equals(validFrom))
                jsonObjectPayment.put("valid_from", validFrom);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        basicJsonObjectRequest(CONTEXT, URL, headers, Request.Method.POST, jsonObjectPayment.toString(), requestCallback);
    }

    /**
     * The url is used as given, not prefixed with API_BASEURL, and no headers are set.
     */
    public void downloadImage(String url, int maxWidth, int maxHeight, final RequestListener<Bitmap> requestCallback){
        basicImageRequest(CONTEXT, url, maxWidth, maxHeight, null, requestCallback);
    }

}
