/*
 * Binds a list of irrigation groups, each holding child irrigation entries, to the group and child
 * rows of an expandable list. Group rows show the date, a duration formatted from minutes, an
 * optional consumption, the stored count, and a marker colour taken from the children's statuses.
 * Child rows are coloured by status and show or hide the send SMS, cancel and resend buttons,
 * which call back into the owning fragment with the bound entry. Tapping a child row collects the
 * entry's non-"0" phone numbers and offers them in a dialog that opens the phone dialer. Both row
 * kinds reuse recycled views through a holder kept in the view tag.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.fragments.IrrigationListFragment;
import com.dornenor.guardas.model.IrrigationChild;
import com.dornenor.guardas.model.ItemIrrigationParent;

import java.util.ArrayList;

/**
 * Adaptador personalizado para la lista de riegos hecho con ExpandableListView
 */
public class RiegosAdapter extends BaseExpandableListAdapter
{
    /**
     * Receives the button callbacks for resend, cancel and SMS, and supplies the resources used to
     * look up row colours.
     */
    private IrrigationListFragment fragment;
    /**
     * Group and child positions index straight into this list, and every count and lookup reads it
     * when called, so changes to it appear once the list redraws.
     */
    private ArrayList<ItemIrrigationParent> irrigationParents;
    /**
     * Used to inflate rows, show the toast, build the phone dialog and start the dialer intent.
     */
    private Activity context;

    public RiegosAdapter(IrrigationListFragment fragment, ArrayList<ItemIrrigationParent> irrigationParents, Activity context)
    {
        this.fragment=fragment;
        this.irrigationParents=irrigationParents;
        this.context = context;
    }

    @Override
    public IrrigationChild getChild(int groupPosition, int childPosition) {
        // Looks up the group first and then the child inside it; a position outside either list
        // makes the ArrayList lookup throw.
        return this.irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position within its group, so the same position in any group
        // returns the same id.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.irrigationParents.get(groupPosition).getIrrigationChildren().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        IrrigationChild irrigationChild = getChild(groupPosition, childPosition);

        // The holder is created only when a new row is inflated and is kept in the view tag, so
        // recycled rows skip the findViewById lookups; the cast assumes a recycled view came from
        // this method.
        IrrigationChildViewHolder childViewHolder = null;
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.item_lista_riegos_v2, null);
            childViewHolder = new IrrigationChildViewHolder(view);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (IrrigationChildViewHolder) view.getTag();
        }

        // This background resource is replaced by the status branches below for statuses 0 to 4;
        // any other status keeps the transparent green set here.
        if(irrigationChild.getStatus()==2){
            childViewHolder.relLayIrrigation.setBackgroundResource(R.color.colorBlueTransparent);
        } else {
            childViewHolder.relLayIrrigation.setBackgroundResource(R.color.colorGreenTransparent);
        }

        // Statuses 2 and 1 show all three buttons, 0 hides all of them, and 3 keeps only cancel;
        // status 4 sets colours and icons but leaves button visibility as it was.
        if (irrigationChild.getStatus()==2) {//azul
            childViewHolder.relLayIrrigation.setBackgroundColor(fragment.getResources().getColor(R.color.colorLightBlue));
            childViewHolder.imgUser.setBackgroundResource(R.drawable.circle_blue);
            childViewHolder.imgCalendar.setBackgroundResource(R.drawable.circle_blue);
            childViewHolder.btn_send_sms.setVisibility(View.VISIBLE);
            childViewHolder.btn_cancel.setVisibility(View.VISIBLE);
            childViewHolder.btn_resend.setVisibility(View.VISIBLE);

        } else if (irrigationChild.getStatus()==1) {//verde
            childViewHolder.relLayIrrigation.setBackgroundColor(fragment.getResources().getColor(R.color.colorGreenTransparent));
            childViewHolder.imgUser.setBackgroundResource(R.drawable.circle_green);
            childViewHolder.imgCalendar.setBackgroundResource(R.drawable.circle_green);
            childViewHolder.btn_send_sms.setVisibility(View.VISIBLE);
            childViewHolder.btn_cancel.setVisibility(View.VISIBLE);
            childViewHolder.btn_resend.setVisibility(View.VISIBLE);
        } else if (irrigationChild.getStatus()==0) {//Pasado amarillo
            childViewHolder.relLayIrrigation.setBackgroundColor(fragment.getResources().getColor(R.color.YellowPast));
            childViewHolder.imgUser.setBackgroundResource(R.drawable.circle_yellow);
            childViewHolder.imgCalendar.setBackgroundResource(R.drawable.circle_yellow);
            childViewHolder.btn_send_sms.setVisibility(View.GONE);
            childViewHolder.btn_cancel.setVisibility(View.GONE);
            childViewHolder.btn_resend.setVisibility(View.GONE);
        }else if (irrigationChild.getStatus()==3) {//Error naranja
            childViewHolder.relLayIrrigation.setBackgroundColor(fragment.getResources().getColor(R.color.orangeError));
            childViewHolder.imgUser.setBackgroundResource(R.drawable.circle_orange);
            childViewHolder.imgCalendar.setBackgroundResource(R.drawable.circle_orange);
            childViewHolder.btn_send_sms.setVisibility(View.GONE);
            childViewHolder.btn_cancel.setVisibility(View.VISIBLE);
            childViewHolder.btn_resend.setVisibility(View.GONE);
        }else if (irrigationChild.getStatus()==4) {//Error purpura
            childViewHolder.relLayIrrigation.setBackgroundColor(fragment.getResources().getColor(R.color.purpleError));
            childViewHolder.imgUser.setBackgroundResource(R.drawable.circle_purple);
            childViewHolder.imgCalendar.setBackgroundResource(R.drawable.circle_purple);
        }

        // Las fechas llegan como "dia hora"
        String iriInicioDia="",iriInicioHora="", iriFinDia="",iriFinHora="";
        // Dates arrive as "day hour" split on a space. A null date or one of two characters or
        // fewer leaves both fields blank; a date without a space leaves the hour blank.
        if(irrigationChild.getInitDate()!=null && irrigationChild.getInitDate().length()>2){
            iriInicioDia=irrigationChild.getInitDate().split(" ")[0];
            // For a value "X Y" the day is X and the hour is Y; when there are several spaces only
            // the second space-separated token becomes the hour.
            iriInicioHora=irrigationChild.getInitDate().contains(" ")?irrigationChild.getInitDate().split(" ")[1]:"";
        }

        if(irrigationChild.getEndDate()!=null && irrigationChild.getEndDate().length()>2){
            iriFinDia=irrigationChild.getEndDate().split(" ")[0];
            iriFinHora=irrigationChild.getEndDate().contains(" ")?irrigationChild.getEndDate().split(" ")[1]:"";
        }

        // Texts are set on every bind because a recycled row still shows the previous entry's
        // values.
        childViewHolder.txtUserName.setText(irrigationChild.getRegante());

        childViewHolder.txtIrrigationUdr.setText(irrigationChild.getUdr());
        childViewHolder.txtIrrigationInitDate.setText(iriInicioDia);
        childViewHolder.txtIrrigationInitHour.setText(iriInicioHora);
        childViewHolder.txtIrrigationEndDate.setText(iriFinDia);
        childViewHolder.txtIrrigationEndHour.setText(iriFinHora);

        // A communication status of 0 gives a single tick, 1 a double tick, and any other value,
        // negatives included, the received double tick.
        if (irrigationChild.getComStatus()==0){
            childViewHolder.imgIrrigationTick.setImageResource(R.drawable.ic_tick);
        }else if (irrigationChild.getComStatus()==1) {
            childViewHolder.imgIrrigationTick.setImageResource(R.drawable.ic_double_tick);
        }else{
            childViewHolder.imgIrrigationTick.setImageResource(R.drawable.ic_double_tick_rec);
        }

        // The listeners are set again on every bind so a recycled row acts on the entry it now
        // shows, not the one it was first created for.
        childViewHolder.btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.reenviarRiego(irrigationChild);            }
        });

        childViewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.borrarRiego(irrigationChild);
            }
        });
        childViewHolder.btn_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.enviarSMS(irrigationChild);
            }
        });

        // Tapping the row's background opens the phone choice for this entry instead of calling
        // the fragment.
        childViewHolder.relLayIrrigation.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                showCallDialog(irrigationChild);
            }
        });

        // Consumption, input and duration are written only when the concession id is non-zero, in
        // m3, mm and h; otherwise they are cleared, as the view may be recycled.
        if(irrigationChild.getIdConcesion()!=0) {
            // Each value is written with its unit appended directly, with no space between number
            // and unit.
            childViewHolder.txtIrrigationConsumption.setText(String.valueOf(irrigationChild.getConsumption())+"m3");
            childViewHolder.txtIrrigationInput.setText(String.valueOf(irrigationChild.getInput())+"mm");
            childViewHolder.txtIrrigationDuration.setText(String.valueOf(irrigationChild.getDuration())+"h");
        } else {
            childViewHolder.txtIrrigationConsumption.setText("");
            childViewHolder.txtIrrigationInput.setText("");
            childViewHolder.txtIrrigationDuration.setText("");
        }

        return view;
    }

    /**
     * ViewHolder para los datos de cada riego (hijo)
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

        public IrrigationChildViewHolder(View view){

            this.txtUserName = (TextView) view.findViewById(R.id.textViewRegante);
            this.txtIrrigationUdr = (TextView) view.findViewById(R.id.textViewUdr);
            this.txtIrrigationInitDate = (TextView) view.findViewById(R.id.textViewInitDate);
            this.txtIrrigationInitHour= (TextView) view.findViewById(R.id.textViewInitHour);
            this.txtIrrigationEndDate= (TextView) view.findViewById(R.id.textViewEndDate);
            this.txtIrrigationEndHour= (TextView) view.findViewById(R.id.textViewEndHour);
            this.txtIrrigationDuration= (TextView) view.findViewById(R.id.textViewDuration);
            this.txtIrrigationConsumption= (TextView) view.findViewById(R.id.textViewConsumption);
            this.txtIrrigationInput= (TextView) view.findViewById(R.id.textViewInput);
            this.imgIrrigationTick = (ImageView) view.findViewById(R.id.imageViewIrrigationTick);
            this.relLayIrrigation = (RelativeLayout) view.findViewById(R.id.relativeLayoutRiego);
            this.imgUser= (ImageView) view.findViewById(R.id.imageViewProfile);
            this.imgCalendar= (ImageView) view.findViewById(R.id.imageViewCalendar);
            this.btn_send_sms = (AppCompatButton) view.findViewById(R.id.btn_send_sms);
            this.btn_resend = (AppCompatButton) view.findViewById(R.id.btn_resend);
            this.btn_cancel = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        }
    }

    // Un numero "0" significa que el usuario no tiene ese telefono
    private void showCallDialog(IrrigationChild irrigationChild){
        // Counts the numbers that are not "0"; the position ends up marking the last number found,
        // 1 for mobile or 2 for landline, which is only read when exactly one was found.
        int numerosAnadidos=0;
        int numeroPosicion=0;
        if(!irrigationChild.getMovil().equals("0")){
            numerosAnadidos++;
            numeroPosicion=1;
        }
        if(!irrigationChild.getFijo().equals("0")){
            numerosAnadidos++;
            numeroPosicion=2;
        }
        if(numerosAnadidos==0){

            // With neither number present, no dialog opens and only a long toast is shown.
            Toast.makeText(context,"Este usuario no tiene números de teléfono disponibles",Toast.LENGTH_LONG).show();

        }else if(numerosAnadidos==1){

            if(numeroPosicion==1){
                showPhoneDialog(new String[]{irrigationChild.getMovil()});
            }else if(numeroPosicion==2){
                showPhoneDialog(new String[]{irrigationChild.getFijo()});
            }

        }else if(numerosAnadidos==2){

           // With both numbers, the landline comes first, so it is the one preselected in the
           // dialog.
           showPhoneDialog(new String[]{irrigationChild.getFijo(),irrigationChild.getMovil()});

        }
    }


    private void showPhoneDialog(final String[] phones){
            // The single-choice list starts with item 0 checked and has no item listener, so a tap
            // only moves the check mark until a button is pressed.
            new AlertDialog.Builder(context)
                    .setTitle("Llamar a")
                    .setSingleChoiceItems(phones, 0, null)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog; no intent is sent.
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The checked position is read from the dialog's list after dismiss,
                            // and since item 0 starts checked, a position is at hand even if the
                            // user taps nothing.
                            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();

                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user; the number is passed as the
                            // scheme-specific part of a tel URI.
                            Intent intentLlamar = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phones[selectedPosition], null));
                            context.startActivity(intentLlamar);
                        }
                    })
                    .show();

    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, and reporting them as stable lets the list keep expansion and
        // selection tied to those positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable so the list can deliver click events on them.
        return true;
    }

    @Override
    public int getGroupCount() {
        return this.irrigationParents.size();
    }

    /**
     * Holds the views of a group row, found once when the row is inflated and reused when the row
     * is recycled.
     */
    public class ViewHolderIrrigationParent {
        protected TextView fecha;
        protected TextView consumo;
        protected TextView duracion;
        protected  TextView numRiegos;
        protected LinearLayout linLayConsum;
        protected RelativeLayout relLayContainer;
        protected ImageView imgDanube;

        public ViewHolderIrrigationParent(View view) {

            this.fecha = (TextView) view.findViewById(R.id.txt_parent_fecha);
            this.consumo = (TextView) view.findViewById(R.id.txt_parent_consumo);
            this.numRiegos = (TextView) view.findViewById(R.id.textViewDanubeParentTotalNum);
            this.duracion = (TextView) view.findViewById(R.id.txt_parent_duracion);
            this.linLayConsum = (LinearLayout) view.findViewById(R.id.linearLayoutDanubeParentConsumption);
            this.relLayContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutParentDanube);
            this.imgDanube = (ImageView) view.findViewById(R.id.imageViewDaysDanube);
        }
    }

    @Override
    public ItemIrrigationParent getGroup(int groupPosition) {
        return this.irrigationParents.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parentGroup) {
        ItemIrrigationParent parent = getGroup(groupPosition);
        ViewHolderIrrigationParent parentViewHolder = null;

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.item_irrigation_parent, null);
            parentViewHolder = new ViewHolderIrrigationParent(view);
            view.setTag(parentViewHolder);
        } else {
            parentViewHolder = (ViewHolderIrrigationParent) view.getTag();
        }

        // The date text is shown as stored in the group, with no formatting.
        parentViewHolder.fecha.setText(parent.fecha);

        // The duration is in minutes: 135 gives 2 hours and 15 minutes, while anything under 60
        // leaves both at 0 and falls to the minutes-only text.
        int horas=0, minutos=0;

        if(parent.duracion>=60){
            horas=parent.duracion/60;
            minutos=parent.duracion%60;
        }

        if(horas!=0) {
            // Example: 135 minutes shows "2h 15min"; 120 minutes drops the minutes and shows "2h
            // ".
            parentViewHolder.duracion.setText(horas + "h " + minutos + "min");

            if(minutos==0) {
                parentViewHolder.duracion.setText(horas + "h ");
            }

        } else {
            // Values under 60, including 0 and negatives, are shown as plain minutes, such as
            // "45min".
            parentViewHolder.duracion.setText(parent.duracion + "min");
        }

        // A zero consumption hides the whole consumption block; the other branch makes it visible
        // again, as a recycled row may have hidden it.
        if(parent.consumo==0) {
            parentViewHolder.linLayConsum.setVisibility(View.GONE);
        } else {
            parentViewHolder.linLayConsum.setVisibility(View.VISIBLE);
            parentViewHolder.consumo.setText(parent.consumo + "m3");
        }

        // El grupo se marca en azul si algun riego tiene estado 2, en verde si alguno tiene estado 1
        boolean marcadoAzul=false;
        // Stops at the first child with status 2, since one is enough to mark the whole group
        // blue.
        for(int i=0; i < parent.getIrrigationChildren().size(); i++){
            if(parent.getIrrigationChildren().get(i).getStatus()==2){
                marcadoAzul=true;
                break;
            }
        }

        // Blue takes precedence: green is checked only when no child has status 2, and a group
        // with neither status 2 nor status 1, or with no children, gets the yellow marker.
        if(!marcadoAzul) {
            boolean enviado=false;

            for(int i=0; i < parent.getIrrigationChildren().size(); i++){
                if(parent.getIrrigationChildren().get(i).getStatus()==1){
                    enviado=true;
                    break;
                }
            }

            if(enviado){
                parentViewHolder.imgDanube.setImageResource(R.drawable.circle_stroke_green);
            } else {
                parentViewHolder.imgDanube.setImageResource(R.drawable.circle_stroke_yellow);
            }

            // The white background is set explicitly so a recycled row that was blue does not keep
            // its colour.
            parentViewHolder.relLayContainer.setBackgroundColor(fragment.getResources().getColor(R.color.colorWhite));
        } else {
            // At least one child has status 2, so the row gets a blue background and a blue
            // marker.
            parentViewHolder.relLayContainer.setBackgroundColor(fragment.getResources().getColor(R.color.ColorLightBlue));
            parentViewHolder.imgDanube.setImageResource(R.drawable.circle_stroke_blue);
        }

        // Shows the count stored on the group, not the size of its child list.
        parentViewHolder.numRiegos.setText(String.valueOf(parent.numRiegos));
        return view;
    }
}
