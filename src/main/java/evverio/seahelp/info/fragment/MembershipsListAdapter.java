/*
 * Binds a list of membership JSON objects to rows of membership_list_item, followed by one extra
 * row that shows only the lastOne view. For each membership row, getView fills in order the title
 * from the package, the card id, the activation or expiry status, and the boat registration. Each
 * part sits in its own try block, so a missing key skips only that part. Two buttons act on a row:
 * one opens P1_LocationBoat to enter boat data and the other composes a renewal email; both need a
 * network connection and show a toast without one.
 */
package evverio.seahelp.info.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.info.boatwizard.P1_LocationBoat;
import evverio.seahelp.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipsListAdapter extends BaseAdapter {

    private static final String TAG = MembershipsListAdapter.class.getSimpleName();
    /**
     * The constructor replaces this with its argument, which may be null; getCount then reports no
     * rows.
     */
    private JSONArray membershipsPackages = new JSONArray();
    int type;
    Context context;


    public void setListener(CallAdapter listener) {
        this.listener = listener;
    }

    private CallAdapter listener;

    public MembershipsListAdapter(Context c, JSONArray membershipsPackages) {
        this.membershipsPackages = membershipsPackages;
        this.context = c;
    }

    /**
     * With 3 memberships the list has 4 rows, and position 3 is the trailing one.
     */
    @Override
    public int getCount() {
        // one extra row for the trailing item
        return membershipsPackages == null ? 0 : membershipsPackages.length() + 1;
    }

    @Override
    public Object getItem(int i) {
        try {
            return membershipsPackages.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;

        // A recycled row brings its ViewHolder in the tag; a new row is inflated and given a fresh
        // holder.
        if (v != null) {
            holder = (ViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.membership_list_item, null);
            holder = new ViewHolder();
            v.setTag(holder);
        }

        // The trailing row swaps memdata for lastOne and returns before any binding. A membership
        // row must switch them back, because the recycled view may last have been the trailing
        // row.
        if (position >= membershipsPackages.length()) {
            v.findViewById(R.id.lastOne).setVisibility(View.VISIBLE);
            v.findViewById(R.id.memdata).setVisibility(View.GONE);
            return v;
        } else {
            v.findViewById(R.id.lastOne).setVisibility(View.GONE);
            v.findViewById(R.id.memdata).setVisibility(View.VISIBLE);
        }



        holder.title = v.findViewById(R.id.memb_title);
        // Cleared first so that a recycled row whose membership has no package does not keep the
        // previous row's title.
        holder.title.setText("");

        JSONObject c = null;
        try {
            c = (JSONObject) membershipsPackages.get(position);
            SeaHelpApplication.logCrashlytics(c.toString());
            // getString gives the text "null" when package is JSON null, and the title lookup is
            // skipped in that case, leaving the title empty.
            if (!c.getString("package").equals("null")) {
                JSONObject p = (JSONObject) c.get("package");

                if (p.getString("type").equals("CHARTER")) {
                    holder.title.setText(context.getResources().getString(R.string._CHARTER_MEMBERSHIP_));

                } else {
                    // A non-charter package starts as a private membership title. It is then
                    // replaced by the _VIP_MEMBERSHIP_ or _EIGNERPASS_MEMBERSHIP_ title when its
                    // description matches one of those keys.
                    holder.title.setText(context.getResources().getString(R.string._PRIVATE_MEMBERSHIP_));
                    if (p.getString("description").equals("_VIP_MEMBERSHIP_")) {
                        holder.title.setText(context.getResources().getString(R.string._VIP_MEMBERSHIP_));
                    }
                    if (p.getString("description").equals("_EIGNERPASS_MEMBERSHIP_")) {
                        holder.title.setText(context.getResources().getString(R.string._EIGNERPASS_MEMBERSHIP_));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((TextView) v.findViewById(R.id.memb_Card)).setText(context.getString(R.string.Card_ID)+":");
        ((TextView) v.findViewById(R.id.memb_Boat)).setText(context.getString(R.string.Boat)+":");
        holder.memb_card_id_TV = v.findViewById(R.id.memb_Card_TV);
        holder.memb_card_id_TV.setText("");
        try {
            c = (JSONObject) membershipsPackages.get(position);
            // get throws when the card key is absent, which leaves the field empty; a JSON null
            // prints as "null" and also leaves it empty.
            if (!c.get("card").toString().equals("null")) {
                holder.memb_card_id_TV.setText(c.get("card").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.memb_activation_TV = v.findViewById(R.id.memb_Acti_TV);
        holder.renew_memb = v.findViewById(R.id.renew);
        try {
            c = (JSONObject) membershipsPackages.get(position);
            // Values are compared as text, so a boolean true and the string "true" both match.
            // Example: expired true with pending_activation false gives a red expired text and a
            // Renew button. pending_activation true, whatever expired is, shows active_from with
            // the Activation label and hides the button. Both false shows valid_to with an Extend
            // button.
            if (c.get("expired").toString().equals("true") && c.get("pending_activation").toString().equals("false")) {
                holder.memb_activation_TV.setText(c.getString("active_from"));
                holder.memb_activation_TV.setText(context.getResources().getString(R.string.expired));
                holder.memb_activation_TV.setTextColor(Color.RED);
                ((TextView) v.findViewById(R.id.memb_Acti)).setText(context.getString(R.string.Valid_till));
                holder.renew_memb.setText(context.getString(R.string.Renew_Membership));
                holder.renew_memb.setVisibility(View.VISIBLE);
            } else {
                TextView activationLabel = v.findViewById(R.id.memb_Acti);
                if (c.get("pending_activation").toString().equals("true")) {
                    holder.memb_activation_TV.setTextColor(Color.BLACK);
                    holder.memb_activation_TV.setText(c.getString("active_from"));
                    activationLabel.setText(context.getString(R.string.Activation)+":");
                    holder.renew_memb.setVisibility(View.GONE);
                } else {
                    holder.memb_activation_TV.setTextColor(Color.BLACK);
                    holder.memb_activation_TV.setText(c.getString("valid_to"));
                    activationLabel.setText(context.getString(R.string.Valid_till)+":");
                    holder.renew_memb.setVisibility(View.VISIBLE);
                    holder.renew_memb.setText(context.getString(R.string.Extend_Membership));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        holder.enter_boat_butt = v.findViewById(R.id.enterboat);
        holder.memb_boat_TV = v.findViewById(R.id.memb_Boat_TV);

        try {
            c = (JSONObject) membershipsPackages.get(position);
            // getJSONObject throws when package is missing or JSON null, and that skips this whole
            // boat section.
            final JSONObject p = c.getJSONObject("package");
            // This section runs after the status section and can hide the renew button that
            // section showed. With no boat, both buttons are hidden; with a boat that lacks a
            // registration, only the enter-boat button stays visible.
            if (c.isNull("boat")) {
                holder.memb_boat_TV.setText(context.getResources().getString(R.string.Missing_boat_info_));
                holder.memb_boat_TV.setTextColor(Color.BLACK);
                holder.renew_memb.setVisibility(View.GONE);
                holder.enter_boat_butt.setVisibility(View.GONE);
            } else {
                final JSONObject boat = (JSONObject) c.get("boat");
                if (boat.get("registration").toString().equals("null")) {
                    holder.memb_boat_TV.setText(context.getResources().getString(R.string.Missing_boat_info_));
                    holder.memb_boat_TV.setTextColor(Color.RED);
                    holder.renew_memb.setVisibility(View.GONE);
                    holder.enter_boat_butt.setVisibility(View.VISIBLE);
                } else {
                    // With a registration present, the renew button keeps the visibility the
                    // status section gave it.
                    holder.memb_boat_TV.setTextColor(Color.BLACK);
                    holder.enter_boat_butt.setVisibility(View.GONE);
                    holder.memb_boat_TV.setText(boat.getString("registration"));
                }

                // The listener captures this row's package and boat objects as they are at bind
                // time.
                holder.enter_boat_butt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!SeaHelpApplication.isNetworkConnected()) {
                            Toast.makeText(context, context.getString(R.string.No_internet_connection_), Toast.LENGTH_LONG).show();
                            return;
                        }

                        Intent intent = new Intent(context, P1_LocationBoat.class);
                        try {
                            // Charter packages send type 2 and all others 1. The id is sent as its
                            // string form, so a numeric id 15 arrives as "15".
                            if (p.getString("type").equals("CHARTER")) {
                                intent.putExtra(MembershipsFragment.EXTRA_TYPE_BOAT, 2);
                            } else {
                                intent.putExtra(MembershipsFragment.EXTRA_TYPE_BOAT, 1);
                            }

                            intent.putExtra(MembershipsFragment.EXTRA_ID_BOAT, boat.get("id").toString());
                            context.startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.renew_memb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SeaHelpApplication.isNetworkConnected()) {
                    Toast.makeText(context, context.getString(R.string.No_internet_connection_), Toast.LENGTH_LONG).show();
                    return;
                }

                // The row is read again by position at click time. -1 marks that no id was read,
                // and then the message carries only the name and address. If the id is read but a
                // later key fails, the id and any fields read before the failure are still
                // included.
                int idMembershipsPackage = -1;
                String cardId = null;
                String name = null;
                String region = null;
                try {
                    JSONObject c = (JSONObject) membershipsPackages.get(position);
                    idMembershipsPackage = c.getInt("id");
                    cardId = c.getString("card");

                    JSONObject memPackage = c.getJSONObject("package");
                    name = memPackage.getString("name");
                    region = memPackage.getString("region");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                StringBuilder text = new StringBuilder("I would like to renew membership:\n\n");
                text.append(UserManager.getInstance().getFullName() + "\n");
                text.append(UserManager.getInstance().getFullAddress() + "\n\n");

                if (idMembershipsPackage >= 0) {
                    text.append("membership id: " + idMembershipsPackage + "\n");
                    // Each optional field is left out when it is missing, JSON null (read as the
                    // text "null") or empty. Example: id 42, card "A7", name "Basic" and region
                    // null give lines for the id, card and package only.
                    if (cardId != null && !"null".equals(cardId) && !"".equals(cardId))
                        text.append("card: " + cardId + "\n");
                    if (name != null && !"null".equals(name) && !"".equals(name))
                        text.append("package: " + name + "\n");
                    if (region != null && !"null".equals(region) && !"".equals(region))
                        text.append("region: " + region + "\n");
                }

                SystemUtils.sendEmail(context,
                        "info@membership.example",
                        context.getString(R.string.Renew_Membership), text.toString());
            }
        });

        return v;
    }

    public interface CallAdapter {
        void onCall(String phoneNumber);
    }

    /**
     * Per-row holder kept in the view's tag; its fields are reassigned on every getView call.
     */
    static class ViewHolder {
        TextView title;
        TextView memb_card_id_TV;
        TextView memb_activation_TV;
        Button renew_memb;
        TextView memb_boat_TV;
        Button enter_boat_butt;
    }
}
