package com.dornenor.guardas.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.VistaHidranteActivity;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.graph.GraficoConsumoActivity;
import com.dornenor.guardas.graph.PressureChartActivity;
import com.dornenor.guardas.model.Pressure;
import com.dornenor.guardas.model.Reserva;
import com.dornenor.guardas.model.Transductor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ConsultaFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private String NAMESPACE;
    private String URL;
    private int DeviceId;
    private int DeviceType;
    private String UserToken;
    private TextView txtFechaFinal;
    private TextView txtHoraFinal;
    private ImageView imgBack;
    private ImageView imgForward;
    Calendar calCheck;
    private Calendar calInic;
    private Calendar calFinal;
    private int dayI, yearI, monthI, hourI, minI;
    private Button btnConsulta;
    private ProgressDialog pDialog;
    private int code;
    private BarChart graphConsum;
    private LineChart graphPres;
    private ArrayList<Entry> valsComp1;
    private ArrayList<Transductor> mTransductors;
    private float maxPresion;
    private ArrayList<String> xVals;
    private ArrayList<Reserva> reservas;
    private ArrayList<String> horas = new ArrayList<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private TextView txtNoPressure;
    private TextView txtNoConsum, txtToday, txtLoading;
    private ScrollView mScrollView;
    // Array of colors. Max 4 transductors could be displayed
    private String colorTransparent = "#ffffffff";
    private String[] colorsBase = {"#2196f3", "#ff9800", "#004d40", "#e65100"};
    // Swipe refresh data view layout
    private SwipeRefreshLayout mSwiper;
    // Downloading data control variable
    public boolean created = false, running = false;
    private boolean isFirstTime = true;
    private ProgressBar pBar;
    private VistaHidranteActivity parentHydrantActivity;
    // AsyncTask download data
    private DownloadPressuresAsync pressuresTask;
    private ConsultaFragment.DescargaReservasEntreFechas reservasTask;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param deviceId  deviceId (transductor belongs to).
     * @param userToken user token to send in the request to the server.
     * @return A new instance of fragment ConsultaFragment.
     */
    public static ConsultaFragment newInstance(int deviceId, String userToken) {
        ConsultaFragment fragment = new ConsultaFragment();
        Bundle args = new Bundle();
        args.putInt("DeviceId", deviceId);
        args.putString("UserToken", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    public ConsultaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data to handle data retrieving from the server
        setRetainInstance(true);
        // setRetainInstance above keeps this instance across configuration changes, so fields
        // survive. onCreateView still calls iniciarFechas again and resets the window to the last
        // 24 hours.
        NAMESPACE = "dornenor.guardas/";
        URL = EndPoints.getBaseUrl();
        if (getArguments() != null) {
            DeviceId = getArguments().getInt("DeviceId");
            UserToken = getArguments().getString("UserToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consulta, container, false);

        iniciarFechas();
        txtFechaFinal = (TextView) view.findViewById(R.id.textViewConsultaDate);
        txtHoraFinal = (TextView) view.findViewById(R.id.textViewConsultaClock);
        txtLoading = (TextView) view.findViewById(R.id.textViewLoadingData);
        mostrarFechaInic();
        mostrarHoraInicial();
        txtFechaFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!running)
                    solicitarFechaInicial();
            }
        });
        // Asignamos evento para que busque una nueva hora a los eventos
        txtHoraFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running)
                    solicitarHoraInicial();
            }
        });

        imgBack = (ImageView) view.findViewById(R.id.imageViewConsultaBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!running) {
                    // Both ends move together so the window stays 24 hours long; the day fields
                    // and the date label follow calInic.
                    calInic.add(Calendar.DAY_OF_MONTH, -1);
                    calFinal.add(Calendar.DAY_OF_MONTH, -1);
                    dayI = calInic.get(Calendar.DAY_OF_MONTH);
                    monthI = calInic.get(Calendar.MONTH);
                    yearI = calInic.get(Calendar.YEAR);
                    mostrarFechaInic();
                    // Si la fecha final es mayor no descarga los datos y advierte al usuario
                    if (!calFinal.after(calCheck)) {
                        // Descarga los datos entre fechas
                        downloadData();
                    } else {
                        Toast.makeText(getActivity(), "La fecha final no puede ser mayor que la actual",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        imgForward = (ImageView) view.findViewById(R.id.imageViewConsultaForward);
        imgForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si la fecha final es mayor no descarga los datos y advierte al usuario
                if (!running) {
                    Calendar calNext = (Calendar) calFinal.clone();
                    calNext.add(Calendar.DAY_OF_MONTH, 1);
                    if (!calNext.after(calCheck)) {
                        calInic.add(Calendar.DAY_OF_MONTH, 1);
                        calFinal.add(Calendar.DAY_OF_MONTH, 1);
                        dayI = calInic.get(Calendar.DAY_OF_MONTH);
                        monthI = calInic.get(Calendar.MONTH);
                        yearI = calInic.get(Calendar.YEAR);
                        mostrarFechaInic();
                        downloadData();
                    } else {
                        Toast.makeText(getActivity(), "La fecha final no puede ser mayor que la actual",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Set before the first download so DescargaReservasEntreFechas draws once its data
        // arrives.
        created = true;
        pBar = (ProgressBar) view.findViewById(R.id.progressBarConsulta);
        mSwiper = (SwipeRefreshLayout) view.findViewById(R.id.swiperGraphs);
        mSwiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the arrow and picker listeners, the swipe refresh does not check running.
                downloadData();
            }
        });
        // Initializing the charts
        downloadData();

        return view;
    }

    public void solicitarFechaInicial() {

        // Listener que recoge la fecha inicial y calcula la final
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                calInic.set(Calendar.YEAR, year);
                calInic.set(Calendar.MONTH, monthOfYear);
                calInic.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                yearI = year;
                monthI = monthOfYear;
                dayI = dayOfMonth;
                // The end is recomputed 24 hours after the new start; as with the arrows, an end
                // past calCheck is not requested.
                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY, 24);

                if (!calFinal.after(calCheck)) {
                    downloadData();
                } else {
                    Toast.makeText(getActivity(), "La fecha final no puede ser mayor que la actual",
                            Toast.LENGTH_SHORT).show();
                }

                // Actualiza las vistas de fecha inicial y final
                mostrarFechaInic();
            }
        };

        // Mostramos un dialogo de fecha
        DatePickerDialog ldpd = new DatePickerDialog(getActivity(), date, yearI, monthI, dayI);
        ldpd.show();
    }

    public void solicitarHoraInicial() {
        TimePickerDialog.OnTimeSetListener hora = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                //me fijo en la fecha seleccionada en el datepicker y la asigno a las fechas
                calInic.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // Los minutos siempre serán a cero
                calInic.set(Calendar.MINUTE, 0);
                // Minutes in calInic are always zero, but minI keeps the picked minute and only
                // sets the dialog's starting minute next time. calFinal is reset to exactly 24
                // hours after calInic.
                hourI = calInic.get(Calendar.HOUR_OF_DAY);
                minI = minute;
                calFinal.setTime(calInic.getTime());
                calFinal.add(Calendar.HOUR_OF_DAY, 24);
                // Descarga los datos desde el servidor con la nueva fecha
                if (!calFinal.after(calCheck)) {
                    downloadData();
                } else {
                    Toast.makeText(getActivity(), "La fecha final no puede ser mayor que la actual",
                            Toast.LENGTH_SHORT).show();
                }
                // Actualiza las vistas de hora inicial y final
                mostrarHoraInicial();
            }
        };
        // Mostramos el dialogo con la hora actual
        TimePickerDialog lidp = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT,
                hora, hourI, minI, true);
        lidp.show();
    }

    public void iniciarFechas() {
        // Cargamos el calendario para mostrar y tratar las fechas
        calCheck = Calendar.getInstance();
        // calCheck is now with minutes pushed to 59, the latest allowed window end. calInic is now
        // minus one day and calFinal is now, giving a 24-hour window. calInic keeps the current
        // minutes here, but requests send only its hour and the labels zero the minutes.
        calCheck.set(Calendar.MINUTE, 59);
        calInic = Calendar.getInstance();
        calInic.add(Calendar.DAY_OF_MONTH, -1);
        yearI = calInic.get(Calendar.YEAR);
        monthI = calInic.get(Calendar.MONTH);
        dayI = calInic.get(Calendar.DAY_OF_MONTH);
        hourI = calInic.get(Calendar.HOUR_OF_DAY);
        minI = 0;
        calFinal = Calendar.getInstance();
    }

    public String diaSemana() {
        int dia = calInic.get(Calendar.DAY_OF_WEEK);
        String diaString;
        switch (dia) {
            case Calendar.SUNDAY:
                diaString = "dom.";
                break;
            case Calendar.MONDAY:
                diaString = "lun.";
                break;
            case Calendar.TUESDAY:
                diaString = "mar.";
                break;
            case Calendar.WEDNESDAY:
                diaString = "mie.";
                break;
            case Calendar.THURSDAY:
                diaString = "jue.";
                break;
            case Calendar.FRIDAY:
                diaString = "vie.";
                break;
            case Calendar.SATURDAY:
                diaString = "saba.";
                break;
            default:
                diaString = "lun.";
                break;
        }
        return diaString;
    }

    public String mes() {
        int mes = calInic.get(Calendar.MONTH);
        String mesAbrev;
        switch (mes) {
            case Calendar.JANUARY:
                mesAbrev = "Ene";
                break;
            case Calendar.FEBRUARY:
                mesAbrev = "Feb";
                break;
            case Calendar.MARCH:
                mesAbrev = "Mar.";
                break;
            case Calendar.APRIL:
                mesAbrev = "Abr";
                break;
            case Calendar.MAY:
                mesAbrev = "May.";
                break;
            case Calendar.JUNE:
                mesAbrev = "Jun.";
                break;
            case Calendar.JULY:
                mesAbrev = "Jul";
                break;
            case Calendar.AUGUST:
                mesAbrev = "Ago";
                break;
            case Calendar.SEPTEMBER:
                mesAbrev = "Sep";
                break;
            case Calendar.OCTOBER:
                mesAbrev = "Oct";
                break;
            case Calendar.NOVEMBER:
                mesAbrev = "Nov";
                break;
            case Calendar.DECEMBER:
                mesAbrev = "Dic";
                break;
            default:
                mesAbrev = "Ene.";
                break;
        }
        return mesAbrev;
    }

    public void mostrarFechaInic() {
        String dayInic;
        if (dayI < 10)
            dayInic = "0" + String.valueOf(dayI);
        else
            dayInic = String.valueOf(dayI);
        // The label is the weekday abbreviation, a two-digit day, a dot and the month
        // abbreviation; day 7 gives "07".
        txtFechaFinal.setText(diaSemana() + dayInic + "." + mes());
    }

    public void mostrarHoraInicial() {
        String horasI = String.valueOf(hourI);
        if (hourI < 10)
            horasI = "0" + hourI;
        // Minutes always show as 00, matching the zeroed minutes in calInic.
        txtHoraFinal.setText(horasI + ":" + "00");
    }

    public void downloadData() {
        // running stays true through the whole chain: pressures, then reservas, then
        // loadChartPressures and cargarConsumos, which is the only place it is reset. The arrows
        // and the date and time pickers do nothing while it is true.
        running = true;
        // Creamos el objeto para descargar los datos desde el servidor
        pressuresTask = new DownloadPressuresAsync();
        pressuresTask.execute();
    }

    // Download the pressures from the server using SOAP
    public ArrayList<Transductor> downloadPressures() {
        ArrayList<Transductor> transductors = new ArrayList<Transductor>();
        SoapObject request = new SoapObject(NAMESPACE, "getTransductors");
        // Adding parameters for the POST
        request.addProperty("hydrantId", DeviceId);
        request.addProperty("userToken", UserToken);
        request.addProperty("hourInit", calInic.get(Calendar.HOUR_OF_DAY));
        request.addProperty("dayInit", calInic.get(Calendar.DAY_OF_MONTH));
        // El mes está indexado desde cero.
        request.addProperty("monthInit", calInic.get(Calendar.MONTH) + 1);
        request.addProperty("yearInit", calInic.get(Calendar.YEAR));
        // Number of items to retrieve in hours
        request.addProperty("duration", 25);

        Log.e("DeviceType", String.valueOf(DeviceType));
        Log.e("deviceId", String.valueOf(DeviceId));
        Log.d("Hour", String.valueOf(calInic.get(Calendar.HOUR_OF_DAY)));
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Turns on ksoap2's .NET compatibility mode for the envelope.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(URL);

        // MalformedURLException and SocketTimeoutException must be caught before IOException,
        // their superclass, or the later catches do not compile. On any failure code holds an
        // HTTP-like status for the kind of failure and null is returned.
        code = 0;
        try {
            transport.call(NAMESPACE + "getTransductors", soapEnvelope);
            // Getting the response from the SOAP response
            SoapObject response = (SoapObject) soapEnvelope.getResponse();
            // Each transductor node is read by position: 0 an int, 1 the name text, 2 a boolean, 3
            // the node holding its pressures. Each pressure is read as 0 a string, 1 a float, 2 an
            // int. A value that does not parse throws and ends parsing with the transductors read
            // so far.
            int nTransductors = response.getPropertyCount();
            for (int i = 0; i < nTransductors; i++) {
                SoapObject soapTransductor = (SoapObject) response.getProperty(i);
                // We now get the pressures list, first obtain the properties node
                SoapObject soapPressures = (SoapObject) soapTransductor.getProperty(3);
                // Transductor constructor parameters
                ArrayList<Pressure> pressures = new ArrayList<Pressure>();
                for (int j = 0; j < soapPressures.getPropertyCount(); j++) {
                    SoapObject soapPressure = (SoapObject) soapPressures.getProperty(j);
                    pressures.add(new Pressure(
                            soapPressure.getPropertyAsString(0).toString(),
                            Float.parseFloat(soapPressure.getPropertyAsString(1).toString()),
                            Integer.parseInt(soapPressure.getPropertyAsString(2).toString())));
                }
                // Add transductor assigned to the hydrant
                transductors.add(new Transductor(
                        Integer.parseInt(soapTransductor.getPropertyAsString(0)),
                        soapTransductor.getPropertyAsString(1),
                        Boolean.parseBoolean(soapTransductor.getPropertyAsString(2)),
                        pressures));
            }
        } catch (MalformedURLException e) {
            code = 404;
            // url is invalid
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (SocketTimeoutException e) {
            code = 408;
            // the connection timed out
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (IOException e) {
            // bad request
            code = 400;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (XmlPullParserException e) {
            // server returned something different from xml or json
            code = 415;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (Exception e) {
            code = 418;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        }
        // return null if the try/catch has not succeed
        return code == 0 ? transductors : null;
    }

    /**
     * Needs the fragment's view: getView() is used here without a null check.
     */
    public void loadChartPressures() {
        // Configuro y pinto la grafica de presion
        graphPres = (LineChart) getView().findViewById(R.id.chartPressureDates);
        graphPres.invalidate();
        txtNoPressure = (TextView) getView().findViewById(R.id.textViewConsultaPressure);

        setXvalsPressure();

        boolean vacios = false, completados = false;

        // GET CURRENT DATE TO COMPARE WITH THE INITIAL DATE
        Date today = Calendar.getInstance().getTime();
        // Dataset for the chart
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        // Intentamos pintar los contadores existentes
        if (mTransductors != null) {
            Date fechaRecibida = null;
            for (int nTransductors = 0; nTransductors < mTransductors.size(); nTransductors++) {
                if (mTransductors.get(nTransductors) != null) {
                    if (mTransductors.get(nTransductors).isContract()) {
                        if (mTransductors.get(nTransductors).getPressures() != null &&
                                mTransductors.get(nTransductors).getPressures().size() != 0) {
                            // Create a new entry list to add new data
                            valsComp1 = new ArrayList<Entry>();
                            String fecha = mTransductors.get(nTransductors).getPressures().get(0).getFecha();
                            boolean pintando = true;
                            int nPresiones = 0;
                            // Walks the 1560 minute labels in order and emits one Entry at x index
                            // nHoras per minute. A pressure is used only when its fecha string
                            // equals the label exactly, so pressures must arrive sorted by time
                            // and written in the same "dd/MM/yyyy HH:mm" text as horas.
                            for(int nHoras = 0; nHoras < horas.size(); nHoras++) {
                                try {
                                    fechaRecibida = sdf.parse(horas.get(nHoras));
                                } catch (Exception ex) {
                                    // Se conserva la fecha anterior
                                }
                                // Drawing for this transductor stops at the first label that is
                                // not before now, or after a pressure whose getDibujar() is 0; the
                                // rest are ignored. If the first label fails to parse,
                                // fechaRecibida is still null and the check throws into the catch.
                                try {
                                    // Si la fecha recibida no es anterior a la actual deja de pintar por ella
                                    if (!fechaRecibida.before(today) || !pintando)
                                        break;
                                    // Si la fecha es igual y hay mas medidas en el array las mete y prueba la siguiente
                                    if (horas.get(nHoras).equals(fecha)) {
                                        if(nPresiones < mTransductors.get(nTransductors).getPressures().size())
                                            if (mTransductors.get(nTransductors).getPressures().get(nPresiones).getDibujar() == 0)
                                                pintando = false;
                                            else {
                                                Entry punto = new Entry(mTransductors.get(nTransductors).getPressures().get(nPresiones).getPresion(), nHoras);
                                                valsComp1.add(punto);
                                                if (++nPresiones < mTransductors.get(nTransductors).getPressures().size()) {
                                                    fecha = mTransductors.get(nTransductors).getPressures().get(nPresiones).getFecha();
                                                }
                                            }
                                    } else if (pintando) {
                                        // Gap filling repeats the last point. Before the first
                                        // pressure there is none: get throws, the catch below logs
                                        // it, and that minute gets no point.
                                        Entry punto = new Entry(valsComp1.get(valsComp1.size() - 1).getVal(), nHoras);
                                        valsComp1.add(punto);
                                    }
                                } catch (Exception e) {
                                    Log.e("PRESIONES", "PRESIONES");
                                    if (e.getMessage() != null) {
                                        Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
                                    } else {
                                        Log.e("Error: ", e.getClass().getName() + " nulo ");
                                    }
                                }
                            }
                            Log.d("DATASET", String.valueOf(valsComp1.size()));
                            LineDataSet dataPres = new LineDataSet(valsComp1, mTransductors.get(nTransductors).getName());
                            dataPres.setValueTextSize(0f);
                            dataPres.setDrawCircleHole(false);
                            dataPres.setCircleSize(0f);
                            dataPres.setLineWidth(2f);
                            // colorsBase has four entries and is indexed by list position, so at
                            // most four transductors can be charted. This line is outside the
                            // inner try, so a bad index is not caught here.
                            dataPres.setColor(Color.parseColor(colorsBase[nTransductors]));
                            dataPres.setCircleColor(Color.parseColor(colorsBase[nTransductors]));
                            dataPres.setAxisDependency(YAxis.AxisDependency.LEFT);
                            // vacios and completados are overwritten on every pass; vacios is
                            // settled after the loop from what was drawn.
                            vacios = false;
                            completados = true;
                            dataSets.add(dataPres);
                        } else {
                            vacios = true;
                            completados = true;
                        }
                    } else {
                        vacios = true;
                        completados = false;
                    }
                } else {
                    vacios = true;
                }
            }
        } else {
            vacios = true;
        }
        // Sin datos only when no transductor was drawn
        vacios = dataSets.isEmpty();
        // Create the data object for the dataset
        LineData dPresiones = new LineData(xVals, dataSets);
        graphPres.setData(dPresiones);
        Log.d("DATA", String.valueOf(dataSets.size()));
        Legend leyenda = graphPres.getLegend();
        // Si los transductores están vacíos no se pueden pintar
        if (vacios) {
            leyenda.setEnabled(false);
            Log.e("FALLO", "FALLO");
            for (int i = 0; i < xVals.size(); i++) {
                Entry entry = new Entry(0, i);
                valsComp1.add(entry);
            }
            // Si ninguno no existe o no hay contadores asignados
            if (!completados) {
                // Se hace que la gráfica no sea clickable para que no salte la aplicacion al hacer click sobre el mensaje si el contador no está asignado
                graphPres.setClickable(false);
                graphPres.setVisibility(View.VISIBLE);
                txtNoPressure.setText("Sin datos");
                txtNoPressure.setVisibility(View.VISIBLE);
            } else {
                // Se hace que la gráfica no sea clickable para que no salte la aplicacion al hacer click sobre el mensaje si el contador no esta asignado
                graphPres.setClickable(false);
                graphPres.setVisibility(View.VISIBLE);
                txtNoPressure.setText("Sin datos");
                txtNoPressure.setVisibility(View.VISIBLE);
            }
        } else {
            leyenda.setEnabled(false);
            Log.e("SINFALLO", "SINFALLO");
            graphPres.setVisibility(View.VISIBLE);
            txtNoPressure.setVisibility(View.GONE);
            graphPres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Abre la actividad desde la que poder ver las pressures en grafico
                    Intent intent = new Intent(getActivity(), PressureChartActivity.class);
                    // Configure data bundle to pass the data to the next activity
                    Bundle datos = new Bundle();
                    // Passes the full "dd/MM/yyyy HH:mm" labels along with the transductors, so
                    // the next activity gets the same minute axis.
                    datos.putSerializable("transductors", mTransductors);
                    datos.putStringArrayList("horas", horas);
                    intent.putExtras(datos);
                    startActivity(intent);
                }
            });
        }
        graphPres.setScaleEnabled(false);
        graphPres.getAxisRight().setShowOnlyMinMax(true);
        graphPres.setDescription("");
        graphPres.setScaleEnabled(false);
        // There is one label per minute, so skipping 239 shows one label every 240 minutes. Of the
        // 1560 labels, indexes 0, 240 ... 1440 are drawn: seven labels, four hours apart.
        graphPres.getXAxis().setLabelsToSkip(239);
        Log.e("VALOR MAXIMO FINAL", String.valueOf(maxPresion));
        graphPres.getAxisRight().setEnabled(false);
        // The minimum sits just below zero so zero readings are not drawn on the bottom edge.
        graphPres.getAxisLeft().setAxisMinValue(Float.parseFloat("-0.5"));
        graphPres.setHighlightPerDragEnabled(false);
        // Refresh the view if it has been updated
        graphPres.refreshDrawableState();
        cargarConsumos();
    }

    // Este metodo crea los valores en el eje x, con un dato por minuto durante 26 horas.
    public void setXvalsPressure() {
        // Limpiamos el array antes de setear valores
        horas.clear();
        Calendar c = Calendar.getInstance();
        // seteamos la fecha minima a la fecha inicial
        c.setTime(calInic.getTime());
        // Minutes are zeroed so labels start on the hour and run for 26 * 60 = 1560 consecutive
        // minutes. Each label uses the same "dd/MM/yyyy HH:mm" pattern as sdf, with zero padding
        // (9:05 becomes "09:05"). Pressures are matched to labels by string equality and labels
        // are parsed back with sdf.
        c.set(Calendar.MINUTE, 0);
        // DURACION * 60
        for (int i = 0; i < 26 * 60; i++) {
            if (i > 0)
                c.add(Calendar.MINUTE, 1);
            String hora = (c.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) : String.valueOf(c.get(Calendar.HOUR_OF_DAY));
            String dia = (c.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) : String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            // El mes devuelve del 0 al 11
            String mes = (c.get(Calendar.MONTH) + 1 < 10)
                    ? "0" + String.valueOf(c.get(Calendar.MONTH) + 1)
                    : String.valueOf(c.get(Calendar.MONTH) + 1);
            String minuto = (c.get(Calendar.MINUTE) < 10) ? "0" + String.valueOf(c.get(Calendar.MINUTE)) : String.valueOf(c.get(Calendar.MINUTE));
            horas.add(dia + "/" + mes + "/" + c.get(Calendar.YEAR) + " " + hora + ":" + minuto);
        }
        valsComp1 = new ArrayList<Entry>();
        xVals = new ArrayList<String>();
        for (int i = 0; i < horas.size(); i++) {
            // xVals keeps only the "HH:mm" part after the space. Both lists have the same length,
            // so chart x index i and horas index i refer to the same minute.
            String[] time = horas.get(i).split(" ");
            xVals.add(time[1]);
        }
    }

    /**
     * This method downloads all the reservas consumos from the server
     * in between the initial date and the final date selected.
     *
     * @return the array of reservations data retrieved from the server
     */
    public ArrayList<Reserva> descargarReservas() {
        ArrayList<Reserva> reservas = new ArrayList<Reserva>();
        SoapObject request = new SoapObject(NAMESPACE, "getCaudalesEntreFechas");
        request.addProperty("idHidrante", DeviceId);
        request.addProperty("userToken", UserToken);
        request.addProperty("horaI", calInic.get(Calendar.HOUR_OF_DAY));
        request.addProperty("diaI", calInic.get(Calendar.DAY_OF_MONTH));
        request.addProperty("mesI", calInic.get(Calendar.MONTH) + 1);
        request.addProperty("yearI", calInic.get(Calendar.YEAR));
        request.addProperty("duracion", 25);
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(URL);

        // Same catch order and partial-result rule as downloadPressures.
        try {
            transport.call(NAMESPACE + "getCaudalesEntreFechas", soapEnvelope);
            SoapObject response = (SoapObject) soapEnvelope.getResponse();
            int nReservas = response.getPropertyCount();
            for (int i = 0; i < nReservas; i++) {
                // Each reserva is read by position: 0 a string, 1 an int. cargarConsumos later
                // splits that string on a space and takes the second part, so it must contain one.
                SoapObject soapRes = (SoapObject) response.getProperty(i);
                reservas.add(new Reserva(
                        soapRes.getPropertyAsString(0),
                        Integer.parseInt(soapRes.getPropertyAsString(1))));
            }
        } catch (MalformedURLException e) {
            code = 404;
            // url is invalid
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (SocketTimeoutException e) {
            code = 408;
            // the connection timed out
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (IOException e) {
            // bad request
            code = 400;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (XmlPullParserException e) {
            // server returned something different from xml or json
            code = 415;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (Exception e) {
            code = 418;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        }
        return reservas;
    }

    /**
     * This method creates the chart to be displayed and sets its parameters.
     * Without consumption data the chart shows random placeholder values.
     */

    public void cargarConsumos() {
        // This chart is looked up through the activity rather than this fragment's view, so it
        // must be in the activity's hierarchy when this runs.
        graphConsum = (BarChart) getActivity().findViewById(R.id.graphConsumos);
        txtNoConsum = (TextView) getView().findViewById(R.id.textViewConsultaReservas);
        ArrayList<BarDataSet> dataset = new ArrayList<>();
        ArrayList<BarEntry> valsDataset = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // Si no hay reservas no hay consumos que mostrar
        if (reservas != null) {
            if (!reservas.isEmpty()) {

                for (int i = 0; i < reservas.size(); i++) {
                    Log.d("Consumo", String.valueOf(reservas.get(i).getConsumo()));
                    // Si es 0 no pinta
                    if (reservas.get(i).getConsumo() != 0) {
                        // Zero readings get no bar, but their label is still added so bar index i
                        // keeps lining up with label i.
                        BarEntry entry = new BarEntry(reservas.get(i).getConsumo(), i);
                        valsDataset.add(entry);
                    }
                    labels.add(reservas.get(i).getFecha().split(" ")[1]);
                }

                graphConsum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle datos = new Bundle();
                        datos.putSerializable("reservas", reservas);
                        Intent intent = new Intent(getActivity(), GraficoConsumoActivity.class);
                        intent.putExtras(datos);
                        startActivity(intent);
                    }
                });
                graphConsum.setVisibility(View.VISIBLE);
                txtNoConsum.setVisibility(View.GONE);
            } else {
                // Generamos valores aleatorios
                for (int i = 0; i < 25; i++) {
                    // Placeholder bars: 25 values from 130 to 150 inclusive, since nextInt(21)
                    // gives 0 to 20.
                    Random ran = new Random();
                    int entero = 130 + ran.nextInt(21);
                    BarEntry entry = new BarEntry(entero, i);
                    valsDataset.add(entry);
                    labels.add(String.valueOf(i));
                }
                graphConsum.setClickable(false);
                graphConsum.setVisibility(View.VISIBLE);
                txtNoConsum.setVisibility(View.VISIBLE);
                txtNoConsum.setText("Consumos no disponibles");
            }
        } else {
            // Generamos valores aleatorios
            for (int i = 0; i < 25; i++) {
                // Same placeholders, but here the message keeps the text set in the layout and is
                // only made visible.
                Random ran = new Random();
                int entero = 130 + ran.nextInt(21);
                BarEntry entry = new BarEntry(entero, i);
                valsDataset.add(entry);
                labels.add(String.valueOf(i));
            }
            graphConsum.setClickable(false);
            graphConsum.setVisibility(View.VISIBLE);
            txtNoConsum.setVisibility(View.VISIBLE);
        }
        BarDataSet barDataSet1 = new BarDataSet(valsDataset, "Consumos");
        barDataSet1.setValueTextSize(0f);
        barDataSet1.setColor(getResources().getColor(R.color.colorPrimaryBright));
        barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
                return String.valueOf((int) v);
            }
        });
        dataset.add(barDataSet1);
        BarData bardata = new BarData(labels, dataset);
        graphConsum.setDrawValueAboveBar(false);
        graphConsum.setData(bardata);
        graphConsum.setDescription("");
        graphConsum.setHighlightPerDragEnabled(false);
        graphConsum.setScaleEnabled(false);
        graphConsum.getAxisRight().setEnabled(false);
        graphConsum.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                return String.valueOf((int) v);
            }
        });
        // End of the download chain. Clears running and undoes what onPreExecute showed: the
        // progress bar on the first load, the swipe spinner afterwards.
        running = false;
        txtLoading.setVisibility(View.GONE);
        if (isFirstTime) {
            pBar.setVisibility(View.GONE);
            pBar.setIndeterminate(false);
            isFirstTime = false;
        } else {
            mSwiper.setRefreshing(false);
        }
        graphConsum.invalidate();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pressuresTask != null) {
            // Only RUNNING tasks are cancelled. A cancelled task skips onPostExecute, so running
            // stays true and onStart starts the download again.
            if (pressuresTask.getStatus() == AsyncTask.Status.RUNNING) {
                // Cancels the thread in case of stopping the fragment
                pressuresTask.cancel(true);
            }
        }
        if (reservasTask != null)
            if (reservasTask.getStatus() == AsyncTask.Status.RUNNING) {
                reservasTask.cancel(true);
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A download that onStop cancelled starts again, unless onCreateView has just started one
        if (running && (pressuresTask.isCancelled() || reservasTask != null && reservasTask.isCancelled()
                && pressuresTask.getStatus() == AsyncTask.Status.FINISHED))
            downloadData();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    class PressureDateComparator implements Comparator<Pressure> {
        @Override
        public int compare(Pressure o1, Pressure o2) {
            // Orders by the fecha text, ignoring case, not by a parsed date.
            return o1.getFecha().compareToIgnoreCase(o2.getFecha());
        }
    }

    private class DescargaReservasEntreFechas extends AsyncTask<Void, Void, ArrayList<Reserva>> {

        @Override
        protected ArrayList<Reserva> doInBackground(Void... voids) {
            return descargarReservas();
        }

        @Override
        protected void onPostExecute(ArrayList<Reserva> resultado) {
            // Cuando termine de descargar los valores los recoge y los pinta en el grafico de consumos
            if (resultado == null) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "No se ha podido contactar con el servidor, prueba más tarde",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The field must be stored before drawing, because loadChartPressures ends by
                // calling cargarConsumos, which reads it. created is set in onCreateView.
                reservas = resultado;
                if(created)
                loadChartPressures();
            }
        }
    }

    private class DownloadPressuresAsync extends AsyncTask<Void, Void, ArrayList<Transductor>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first load shows the progress bar and later loads the swipe spinner;
            // cargarConsumos hides whichever was shown.
            if (isFirstTime) {
                pBar.setVisibility(View.VISIBLE);
                pBar.setIndeterminate(true);
            } else {
                mSwiper.setRefreshing(true);
            }
            // Old transductors are dropped before the new download; the list is replaced in
            // onPostExecute.
            if (mTransductors != null)
                mTransductors.clear();
        }

        @Override
        protected ArrayList<Transductor> doInBackground(Void... voids) {
            return downloadPressures();
        }

        @Override
        protected void onPostExecute(ArrayList<Transductor> resultado) {
            // Cuando termine de descargar los valores los recoge y los pinta en el grafico de presiones
            if (resultado == null) {
                Toast.makeText(getActivity().getApplicationContext(),
                        "No se ha podido contactar con el servidor, prueba más tarde",
                        Toast.LENGTH_SHORT).show();
                loadChartPressures();
            } else {
                mTransductors = new ArrayList<Transductor>();
                mTransductors.addAll(resultado);
                Log.d("SIZE", String.valueOf(resultado.size()));
                // Reservas are fetched only after the pressures arrive, so both charts are redrawn
                // once this second download finishes.
                reservasTask = new DescargaReservasEntreFechas();
                reservasTask.execute();
            }
        }
    }
}
