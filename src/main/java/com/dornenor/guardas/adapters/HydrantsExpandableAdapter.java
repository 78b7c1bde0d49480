/*
 * Shows hydrants as the groups of an expandable list, with each hydrant's irrigation entries as
 * its children. A name filter builds a subset of the full list, and publishes it into
 * `mFilteredList`. Every group and child lookup reads `mFilteredList`, so the positions always
 * match what is shown. Group rows turn the hydrant's numeric status codes into colours, icons and
 * visibility. Tapping a group row's container opens `VistaHidranteActivity` for that hydrant. Rows
 * are recycled through holder objects stored as each view's tag, so every branch that binds a row
 * must set each view it may have changed before.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.MainActivity;
import com.dornenor.guardas.activity.VistaHidranteActivity;
import com.dornenor.guardas.model.Hydrant;
import com.dornenor.guardas.model.IrrigationChild;

import java.util.ArrayList;

public class HydrantsExpandableAdapter extends BaseExpandableListAdapter implements Filterable {
    /**
     * The activity is used to inflate rows, read colours and drawables, and start the detail
     * activity.
     */
    private Activity Context;

    /**
     * The full, unfiltered list that the filter always searches.
     */
    private ArrayList<Hydrant> mDataset;
    private ArrayList<Hydrant> mFilteredList = new ArrayList<>();
    private HydrantsFilter mHydrantsFilter;


    public HydrantsExpandableAdapter(Activity context, ArrayList<Hydrant> mDataset, MainActivity activity) {
        this.Context = context;
        this.mDataset = mDataset;

        // Both fields now point to the same list object, so until a filter runs, groups are read
        // straight from the caller's list.
        mFilteredList = mDataset;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused for later filter calls.
        if (mHydrantsFilter == null) {
            mHydrantsFilter = new HydrantsFilter();
        }
        return mHydrantsFilter;
    }


    /**
     * Holds the views of one group row, looked up once when the row is inflated and then reused
     * from the view's tag.
     */
    public class HydrantViewHolder {

        protected TextView tiempoPresion;
        protected TextView nombre;
        protected TextView presion;
        protected ImageView imgPressure;
        protected RelativeLayout relLayCont;
        protected RelativeLayout relLayContGlobal;
        protected ImageView imgNotif;
        protected TextView txtUltHora;
        protected ImageView estadoRiego;
        protected ImageView imgCom;
        protected ImageView imgTick;
        protected ImageView imgBattery;
        protected TextView txtDeviceType;
        protected TextView txtSector;
        protected ImageView imgPressureContract;
        protected ImageView imgValveContract;
        protected ImageView img_pending;
        protected TextView txtWarning;
        protected TextView txtBatteryLevel;
        protected ImageView imgIsManual;
        protected TextView txtManualTime;


        public HydrantViewHolder(View v) {
            nombre = (TextView) v.findViewById(R.id.TextViewHidName);
            presion = (TextView) v.findViewById(R.id.TextViewPressureValue);
            imgPressure = (ImageView) v.findViewById(R.id.imageViewPressure);
            relLayCont = (RelativeLayout) v.findViewById(R.id.relativeLayoutContainer);
            relLayContGlobal = (RelativeLayout) v.findViewById(R.id.relativeLayoutGlobal);
            imgNotif = (ImageView) v.findViewById(R.id.imageViewAlert);
            txtUltHora = (TextView) v.findViewById(R.id.TextViewLastPressure);
            estadoRiego = (ImageView) v.findViewById(R.id.ImageViewIrrStatus);
            imgCom = (ImageView) v.findViewById(R.id.ImageViewConnStatus);
            imgTick = (ImageView) v.findViewById(R.id.imageViewTick);
            imgBattery = (ImageView) v.findViewById(R.id.imageViewBattery);
            txtDeviceType = (TextView) v.findViewById(R.id.TextViewHidType);
            txtSector = (TextView) v.findViewById(R.id.TextViewHidSector);
            imgPressureContract = (ImageView) v.findViewById(R.id.imageViewPressureContract);
            imgValveContract = (ImageView) v.findViewById(R.id.imageViewTertiaryContract);
            img_pending = (ImageView) v.findViewById(R.id.img_pending);
            txtWarning = (TextView) v.findViewById(R.id.TextViewWarning);
            txtBatteryLevel = (TextView) v.findViewById(R.id.textViewBatteryLevel);
            imgIsManual = (ImageView) v.findViewById(R.id.img_ismanual);
            txtManualTime = (TextView) v.findViewById(R.id.txt_manual_time);
        }
    }


    @Override
    public IrrigationChild getChild(int groupPosition, int childPosition) {
        // The group position indexes the filtered list, so a child belongs to the hydrant shown at
        // that position.
        return this.mFilteredList.get(groupPosition).getIrrigationChildren().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is its position within its group.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views of one irrigation row, found once at inflation and kept as the row's tag.
     */
    public class IrrigationChildViewHolder {

        protected TextView txtUserName;
        protected TextView txtIrrigationUdr;
        protected TextView txtIrrigationInitDate;
        protected TextView txtIrrigationInitHour;
        protected TextView txtIrrigationEndDate;
        protected TextView txtIrrigationEndHour;
        protected TextView txtIrrigationDuration;
        protected TextView txtIrrigationConsumption;
        protected TextView txtIrrigationInput;
        protected ImageView imgIrrigationTick;
        protected RelativeLayout relLayIrrigation;
        protected ImageView imgUser;
        protected ImageView imgCalendar;
        protected AppCompatButton btn_send_sms;
        protected AppCompatButton btn_resend;
        protected AppCompatButton btn_cancel;


        public IrrigationChildViewHolder(View v) {
            txtUserName = (TextView) v.findViewById(R.id.textViewRegante);
            txtIrrigationUdr = (TextView) v.findViewById(R.id.textViewUdr);
            txtIrrigationInitDate = (TextView) v.findViewById(R.id.textViewInitDate);
            txtIrrigationInitHour = (TextView) v.findViewById(R.id.textViewInitHour);
            txtIrrigationEndDate = (TextView) v.findViewById(R.id.textViewEndDate);
            txtIrrigationEndHour = (TextView) v.findViewById(R.id.textViewEndHour);
            txtIrrigationDuration = (TextView) v.findViewById(R.id.textViewDuration);
            txtIrrigationConsumption = (TextView) v.findViewById(R.id.textViewConsumption);
            txtIrrigationInput = (TextView) v.findViewById(R.id.textViewInput);
            imgIrrigationTick = (ImageView) v.findViewById(R.id.imageViewIrrigationTick);
            relLayIrrigation = (RelativeLayout) v.findViewById(R.id.relativeLayoutRiego);
            imgUser = (ImageView) v.findViewById(R.id.imageViewProfile);
            imgCalendar = (ImageView) v.findViewById(R.id.imageViewCalendar);
            btn_send_sms = (AppCompatButton) v.findViewById(R.id.btn_send_sms);
            btn_resend = (AppCompatButton) v.findViewById(R.id.btn_resend);
            btn_cancel = (AppCompatButton) v.findViewById(R.id.btn_cancel);

        }
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        IrrigationChild irrigationChild = getChild(groupPosition, childPosition);
        IrrigationChildViewHolder holder;

        // A null view means no recycled row is available, so a new one is inflated and its holder
        // attached. Otherwise the holder is taken from the tag.
        if (view == null) {
            LayoutInflater layoutInflater = Context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.item_lista_riegos_v2, null);
            holder = new IrrigationChildViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (IrrigationChildViewHolder) view.getTag();
        }

        // The block below sets the background again for statuses 0 to 4, so this first choice
        // stays only for other status values.
        if (irrigationChild.getStatus() == 2) {
            holder.relLayIrrigation.setBackgroundResource(R.color.colorBlueTransparent);
        } else {
            holder.relLayIrrigation.setBackgroundResource(R.color.colorGreenTransparent);

        }
        // All three action buttons are hidden on every bind, whatever the entry's status.
        holder.btn_send_sms.setVisibility(View.GONE);
        holder.btn_resend.setVisibility(View.GONE);
        holder.btn_cancel.setVisibility(View.GONE);

        // Status picks the row colour and the colour of the two round icons: 2 light blue, 1
        // green, 0 yellow, 3 orange, 4 purple.
        if (irrigationChild.getStatus() == 2) {
            holder.relLayIrrigation.setBackgroundColor(Context.getResources().getColor(R.color.colorLightBlue));
            holder.imgUser.setBackgroundResource(R.drawable.circle_blue);
            holder.imgCalendar.setBackgroundResource(R.drawable.circle_blue);
        } else if (irrigationChild.getStatus() == 1) {
            holder.relLayIrrigation.setBackgroundColor(Context.getResources().getColor(R.color.colorGreenTransparent));
            holder.imgUser.setBackgroundResource(R.drawable.circle_green);
            holder.imgCalendar.setBackgroundResource(R.drawable.circle_green);
        } else if (irrigationChild.getStatus() == 0) {
            holder.relLayIrrigation.setBackgroundColor(Context.getResources().getColor(R.color.YellowPast));
            holder.imgUser.setBackgroundResource(R.drawable.circle_yellow);
            holder.imgCalendar.setBackgroundResource(R.drawable.circle_yellow);
        } else if (irrigationChild.getStatus() == 3) {
            holder.relLayIrrigation.setBackgroundColor(Context.getResources().getColor(R.color.orangeError));
            holder.imgUser.setBackgroundResource(R.drawable.circle_orange);
            holder.imgCalendar.setBackgroundResource(R.drawable.circle_orange);
        } else if (irrigationChild.getStatus() == 4) {
            holder.relLayIrrigation.setBackgroundColor(Context.getResources().getColor(R.color.purpleError));
            holder.imgUser.setBackgroundResource(R.drawable.circle_purple);
            holder.imgCalendar.setBackgroundResource(R.drawable.circle_purple);
        }

        // The blank defaults mean a recycled row is cleared when the new entry has no usable
        // dates.
        String horaInicial = "";
        String dateInicial = "";
        String dateFinal = "";
        String horaFinal = "";
        // Dates of 2 characters or fewer, or null, stay blank. Otherwise the text is split on
        // spaces: the first piece is shown as the date and the second, if any, as the time.
        if (irrigationChild.getInitDate() != null && irrigationChild.getInitDate().length() > 2) {
            String fechaInicial = irrigationChild.getInitDate();
            String[] separadas = fechaInicial.split(" ");
            dateInicial = separadas[0];
            horaInicial = separadas.length > 1 ? separadas[1] : "";
        }
        if (irrigationChild.getEndDate() != null && irrigationChild.getEndDate().length() > 2) {
            String fechaFinal = irrigationChild.getEndDate();
            String[] separadas = fechaFinal.split(" ");
            dateFinal = separadas[0];
            horaFinal = separadas.length > 1 ? separadas[1] : "";

        }

        holder.txtUserName.setText(irrigationChild.getRegante());
        holder.txtIrrigationUdr.setText(irrigationChild.getUdr());
        holder.txtIrrigationInitDate.setText(dateInicial);
        holder.txtIrrigationInitHour.setText(horaInicial);
        holder.txtIrrigationEndDate.setText(dateFinal);
        holder.txtIrrigationEndHour.setText(horaFinal);
        // Communication status 0 shows a single tick and 1 shows a double tick. Any other value
        // shows the third tick icon.
        if (irrigationChild.getComStatus() == 0) {
            holder.imgIrrigationTick.setImageResource(R.drawable.ic_tick);
        } else if (irrigationChild.getComStatus() == 1) {
            holder.imgIrrigationTick.setImageResource(R.drawable.ic_double_tick);
        } else {
            holder.imgIrrigationTick.setImageResource(R.drawable.ic_double_tick_rec);
        }
        // Units are appended to the raw values, e.g. consumption 12.5 shows "12.5m3" and duration
        // 3 shows "3h". Concession 0 leaves them blank, also on a recycled row.
        if (irrigationChild.getIdConcesion() != 0) {
            holder.txtIrrigationConsumption.setText(String.valueOf(irrigationChild.getConsumption()) + "m3");
            holder.txtIrrigationInput.setText(String.valueOf(irrigationChild.getInput()) + "mm");
            holder.txtIrrigationDuration.setText(String.valueOf(irrigationChild.getDuration()) + "h");
        } else {
            holder.txtIrrigationConsumption.setText("");
            holder.txtIrrigationInput.setText("");
            holder.txtIrrigationDuration.setText("");
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the filtered list, like `getChild`, so counts match the displayed group positions.
        return mFilteredList.get(groupPosition).getIrrigationChildren().size();
    }

    @Override
    public Hydrant getGroup(int groupPosition) {
        return mFilteredList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Group count follows the filtered list, which is the full list until a filter publishes
        // results.
        return mFilteredList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The hydrant's id, so an expanded group follows its hydrant when a filter changes the list.
        return mFilteredList.get(groupPosition).getId();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final Hydrant hydrant = getGroup(groupPosition);
        final HydrantViewHolder holder;
        // Same recycling as the child rows: inflate and tag a holder when no view is given,
        // otherwise reuse the tagged one.
        if (view == null) {
            LayoutInflater layoutInflater = Context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.item_lista_hid, null);
            holder = new HydrantViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (HydrantViewHolder) view.getTag();
        }

        if (hydrant.getTertiary()) {
            holder.imgValveContract.setVisibility(View.VISIBLE);
        } else {
            holder.imgValveContract.setVisibility(View.GONE);
        }

        if (hydrant.getPressureContract()) {
            holder.imgPressureContract.setVisibility(View.VISIBLE);
        } else {
            holder.imgPressureContract.setVisibility(View.GONE);
        }


        // Connection state picks the on or off communication icon.
        holder.txtSector.setText(hydrant.getSector());
        if (hydrant.isConected()) {
            holder.imgCom.setImageResource(R.drawable.ic_com_on);
        } else {
            holder.imgCom.setImageResource(R.drawable.ic_com_off);
        }
        if (hydrant.getTertiary()) {
            holder.imgValveContract.setVisibility(View.VISIBLE);
        } else {
            holder.imgValveContract.setVisibility(View.GONE);
        }
        // Irrigating code 0 gives a white row with the off icon, and 1 gives a blue row with the
        // on icon; neither shows a warning. Codes 2 and 4 give a blue row with an orange or red
        // warning. Code 3 gives a white row with the off icon and a purple warning. Any other code
        // changes none of these views.
        if (hydrant.getIrrigating() == 0) {
            holder.relLayContGlobal.setBackgroundColor(Context.getResources().getColor(android.R.color.white));
            holder.estadoRiego.setImageResource(R.drawable.ic_irrigating_off);
            holder.txtWarning.setVisibility(View.GONE);
        } else if (hydrant.getIrrigating() == 1) {
            holder.relLayContGlobal.setBackgroundColor(Context.getResources().getColor(R.color.colorLightBlue));
            holder.estadoRiego.setImageResource(R.drawable.ic_irrigating);
            holder.txtWarning.setVisibility(View.GONE);
        } else if (hydrant.getIrrigating() == 2) {
            holder.relLayContGlobal.setBackgroundColor(Context.getResources().getColor(R.color.colorLightBlue));
            holder.txtWarning.setBackgroundResource(R.drawable.circle_orange);
            holder.estadoRiego.setImageResource(R.drawable.ic_irrigating);
            holder.txtWarning.setVisibility(View.VISIBLE);
        } else if (hydrant.getIrrigating() == 4) {
            holder.relLayContGlobal.setBackgroundColor(Context.getResources().getColor(R.color.colorLightBlue));
            holder.txtWarning.setBackgroundResource(R.drawable.circle_red);
            holder.estadoRiego.setImageResource(R.drawable.ic_irrigating);
            holder.txtWarning.setVisibility(View.VISIBLE);
        }
        else if (hydrant.getIrrigating() == 3) {
            holder.relLayContGlobal.setBackgroundColor(Context.getResources().getColor(android.R.color.white));
            holder.txtWarning.setBackgroundResource(R.drawable.circle_purple);
            holder.estadoRiego.setImageResource(R.drawable.ic_irrigating_off);
            holder.txtWarning.setVisibility(View.VISIBLE);
        }
        // Only battery status -1 shows the low icon; every other value shows the full icon.
        if (hydrant.getBatteryStatus() == -1) {
            holder.imgBattery.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_battery_low));
        } else {
            holder.imgBattery.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_battery_full));
        }
        if (hydrant.isPending()) {
            holder.img_pending.setVisibility(View.VISIBLE);
        } else {
            holder.img_pending.setVisibility(View.GONE);
        }

        if (hydrant.isManual()) {

            holder.imgIsManual.setVisibility(View.VISIBLE);
            holder.txtManualTime.setVisibility(View.VISIBLE);
            // Integer division truncates toward zero: 150 gives 2 and -30 gives 0, which is shown
            // in black. Only values of -60 or less give a negative count, shown in red.
            int tiempo = (hydrant.getTime())/60;
            holder.txtManualTime.setText("Faltan "+tiempo+" horas");
            if(tiempo<0){
                holder.txtManualTime.setTextColor(Context.getResources().getColor(R.color.colorRed));
            }
            else{
                holder.txtManualTime.setTextColor(Context.getResources().getColor(R.color.colorBlack));
            }

        } else {
            holder.imgIsManual.setVisibility(View.GONE);
            holder.txtManualTime.setVisibility(View.GONE);
        }

        // The battery level text is set on every bind, whatever the battery status.
        holder.txtBatteryLevel.setText(hydrant.getBattery());
        // Only pressure alarm 2 shows the alert icon. Values 0 and 1 hide it, and any other value
        // leaves it as the recycled row had it.
        if (hydrant.getPressureAlarm() == 0) {
            holder.imgNotif.setVisibility(View.GONE);
        } else if (hydrant.getPressureAlarm() == 1) {
            holder.imgNotif.setVisibility(View.GONE);
        } else if (hydrant.getPressureAlarm() == 2) {
            holder.imgNotif.setVisibility(View.VISIBLE);
        }
        Log.e("ESTADO RECIBIDO PRINC", String.valueOf(hydrant.getStatusReceived()));
        // Received status 0 shows one tick and 1 shows a double tick; any other value shows the
        // third tick icon.
        if (hydrant.getStatusReceived() == 0) {
            holder.imgTick.setImageResource(R.drawable.ic_tick);
        } else if (hydrant.getStatusReceived() == 1) {
            holder.imgTick.setImageResource(R.drawable.ic_double_tick);
        } else {
            holder.imgTick.setImageResource(R.drawable.ic_double_tick_rec);
        }


        holder.nombre.setText("H" + hydrant.getName());
        holder.txtUltHora.setText(hydrant.getLastHour());
        // A pressure of "---" in any letter case means no reading: it shows the low icon and hides
        // the last-reading time.
        if (hydrant.getPressure().compareToIgnoreCase("---") != 0) {
            holder.txtUltHora.setVisibility(View.VISIBLE);
            if (hydrant.getPressure().contains("y")) {// a value containing "y" is shown as low pressure
                holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_low));
            } else {
                // Here the pressure text must parse as a float. Ranges: -0.2 up to 3 is low, 3 up
                // to 6 is left, and 6 up to 8 is right. Anything else is high, including values
                // below -0.2. For example, 4.5 gives the left icon and -1 gives the high icon.
                float presion = Float.parseFloat(hydrant.getPressure());
                if (presion >= -0.2 && presion < 3) {
                    holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_low));
                } else if (presion >= 3 && presion < 6) {
                    holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_left));
                } else if (presion >= 6 && presion < 8) {
                    holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_right));
                } else {
                    holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_high));
                }
            }
        } else {
            holder.imgPressure.setImageDrawable(Context.getResources().getDrawable(R.drawable.ic_pressure_low));
            holder.txtUltHora.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, and it captures this bind's hydrant. A recycled row
        // therefore opens the hydrant it now shows, passing its id and name as extras.
        holder.relLayCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Context, VistaHidranteActivity.class);
                intent.putExtra("idHid", hydrant.getId());
                intent.putExtra("nomHid", hydrant.getName());
                Context.startActivity(intent);
            }
        });
        // The unit is appended even when the pressure is "---".
        holder.presion.setText(hydrant.getPressure() + " bars");
        // Only the first character of the type is shown, so the type must be non-empty.
        holder.txtDeviceType.setText(String.valueOf(hydrant.getType().charAt(0)));


        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from hydrant ids, which lets the list keep expanded groups matched to
        // hydrants across filtering.
        return true;
    }


    /**
     * `performFiltering` runs on a worker thread, and `publishResults` then runs on the UI thread,
     * so only `publishResults` touches the list that the adapter reads.
     */
    private class HydrantsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A non-empty query keeps hydrants whose name contains it, ignoring case. For example,
            // "1" keeps names "1", "12" and "21". Each name must be non-null.
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<Hydrant> filteredResults = new ArrayList<>();
                Log.e("COMPROBANDO", "COMPROBANDO");
                for (Hydrant data : mDataset) {
                    if (data.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        Log.e("SUMA", "SUMA");

                        filteredResults.add(data);
                    }
                }
                filterResults.count = filteredResults.size();
                filterResults.values = filteredResults;
            } else {
                Log.e("NADA", "NADA");
                // A null or empty query returns the full list object itself, which restores the
                // unfiltered view.
                filterResults.count = mDataset.size();
                filterResults.values = mDataset;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list replaces the one all lookups read, and the notify call redraws
            // the groups from it.
            mFilteredList = (ArrayList<Hydrant>) results.values;
            notifyDataSetChanged();
        }
    }
}
