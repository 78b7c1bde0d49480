/*
 * Lets the user fill in and submit a maintenance report for the hydrant whose id arrives in the
 * "HydId" extra. When the screen opens, GetMaintainTask asks the SOAP service for that hydrant's
 * last maintenance and fills the form with it. The user picks a maintenance kind in the spinner
 * (its position is remembered in shared preferences) and ticks the types performed in a
 * multi-choice dialog, which are encoded into Types. Up to two photos can be attached from the
 * gallery or the camera, and their file paths are kept in mCurrentPhotoPaths. Save writes a Report
 * to local SQLite, while Send has SendMantainentData post the fields and photo bytes; either one
 * closes the screen. The background tasks share the activity's fields with the UI thread:
 * onPreExecute copies view values into fields and doInBackground reads only those fields.
 */
package com.dornenor.guardas.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Report;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MantainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    SQLiteHelper db;
    AppCompatButton btnTypes;
    /**
     * One flag for each entry of the types dialog, indexed like R.array.mantainmentTypes.
     * GetMaintainTask fills it from the server's reply and TypeDialog toggles it. It is turned
     * into the Types string only when that dialog's OK button is pressed.
     */
    boolean[] checkedMantainments = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
    public ArrayList<Boolean> aux;
    public int result;
    private int HydId;
    private int SectorIndex;
    private EditText edTxtCounter;
    private EditText edTxtSIM;
    private EditText edTxtObservations;
    private CheckBox checkBoxConnected;
    private CheckBox checkBoxUnmount;
    private SwitchCompat switchDrain;
    private RelativeLayout relLayDrain;
    private RelativeLayout relLayUnmount;
    private CheckBox checkBoxCounter;
    private CheckBox checkBoxSim;
    private String counterMant;
    private String SIM;

    private String Observations;
    private String Connected;
    private String Types;
    private String unmount;
    private String drain;
    /**
     * Holds the counter value read by GetMaintainTask. SendMantainentData.onPreExecute later
     * overwrites it with the parsed text of the counter field, and that is the value that gets
     * sent.
     */
    private int Counter;
    private CheckBox ch_pending;
    private String valveMant;
    /**
     * Result code shared by both tasks. GetMaintainTask uses 1 for success and 0 for failure.
     * SendMantainentData uses -1 when the call throws, and otherwise the integer the server
     * returned.
     */
    private int dowloadSuccess;
    /**
     * Set by the send button just before SendMantainentData runs and sent as the "date" property.
     * It uses sdf's minute precision.
     */
    private String date;
    /**
     * Built by the send button. SendMantainentData reads only its pending flag from it.
     */
    private Report report;
    private Report mReport;

    private String pending;
    /**
     * Minute-precision "dd/MM/yyyy HH:mm" format used for the date sent to the service. The Report
     * timestamps use a separate pattern that includes seconds.
     */
    private SimpleDateFormat sdf;

    private String observations;
    private String fecha;
    private TextView txt_counter_value;
    private TextView txt_last_date;
    private int position;
    private ProgressDialog progress;
    ProgressDialog pDialog;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private int userId;
    AppCompatSpinner spinnerMantainments;
    /**
     * Spinner position copied in SendMantainentData.onPreExecute and sent as the "mantainment"
     * property.
     */
    int mantainment;

    /* WS variables */
    private static String URL;
    /**
     * Set again on every onCreate. SOAP actions are built as NAMESPACE plus the method name,
     * giving for example "dornenor.guardas/getMantainmentv4".
     */
    private static String NAMESPACE;

    /**
     * Sets the defaults used before any server reply arrives. unmount and drain start as the text
     * "false", so Boolean.parseBoolean turns them into false, and an empty Types means no types
     * have been chosen yet.
     */
    public MantainActivity() {
        this.SectorIndex = 0;
        this.Counter = 0;
        this.sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Types = "";
        unmount = "false";
        drain = "false";
    }

    /**
     * Sets up the preferences, the service endpoint, the database helper and every view and
     * listener first, then starts GetMaintainTask last. That task's onPostExecute writes into the
     * fields assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // The editor is kept as a field so the spinner listener can store each new selection.
        mEditor = mSharedPreferences.edit();


        /* WS */
        NAMESPACE = "dornenor.guardas/";
        URL = EndPoints.getBaseUrl();

        db = new SQLiteHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mantain);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no extras, HydId stays 0 and that id is what gets requested and reported.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HydId = bundle.getInt("HydId");
        }

        //Layout
        relLayDrain = (RelativeLayout) findViewById(R.id.linearLayoutDrain);
        relLayUnmount = (RelativeLayout) findViewById(R.id.linearLayoutUnmounting);

        //CheckBoxes
        ch_pending = (CheckBox) findViewById(R.id.ch_pending);
        //TextViews
        txt_counter_value = (TextView) findViewById(R.id.txt_value_counter);
        txt_last_date = (TextView) findViewById(R.id.txt_date);

        // Get Support ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Mantenimiento");
        // Set visibility of Home as up
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        spinnerMantainments = (AppCompatSpinner) findViewById(R.id.spinnerMantainments);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.mantainments));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMantainments.setAdapter(adapter);
        // Restores the maintenance kind chosen last time from the key "tipo_mantenimiento", or
        // position 0 if nothing is stored.
        spinnerMantainments.setSelection(mSharedPreferences.getInt("tipo_mantenimiento", 0));
        spinnerMantainments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mEditor.putInt("tipo_mantenimiento", position);
                // commit writes synchronously, so the choice is already stored if the activity
                // finishes right after.
                mEditor.commit();
                // Position 2 is the only kind that shows the drain and unmount rows. GONE hides
                // them without leaving space. Their switch states are still read and sent whatever
                // their visibility.
                if (spinnerMantainments.getSelectedItemPosition() == 2) {
                    relLayDrain.setVisibility(View.VISIBLE);
                    relLayUnmount.setVisibility(View.VISIBLE);
                } else {
                    relLayDrain.setVisibility(View.GONE);
                    relLayUnmount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (spinnerMantainments.getSelectedItemPosition() == 2) {
                    relLayDrain.setVisibility(View.VISIBLE);
                    relLayUnmount.setVisibility(View.VISIBLE);
                } else {
                    relLayDrain.setVisibility(View.GONE);
                    relLayUnmount.setVisibility(View.GONE);
                }

            }
        });

        // Applies the same visibility rule straight away, so the first layout matches the restored
        // selection.
        if (spinnerMantainments.getSelectedItemPosition() == 2) {
            relLayDrain.setVisibility(View.VISIBLE);
            relLayUnmount.setVisibility(View.VISIBLE);
        } else {
            relLayDrain.setVisibility(View.GONE);
            relLayUnmount.setVisibility(View.GONE);
        }
        switchDrain = (SwitchCompat) findViewById(R.id.switchDrain);
        checkBoxUnmount = (CheckBox) findViewById(R.id.checkBoxUnmount);

        edTxtCounter = (EditText) findViewById(R.id.editTextHydrantCounter);
        edTxtSIM = (EditText) findViewById(R.id.editTextDeviceSIM);
        edTxtObservations = (EditText) findViewById(R.id.editTextHydObservations);
        checkBoxConnected = (CheckBox) findViewById(R.id.checkBoxConnected);

        checkBoxCounter = (CheckBox) findViewById(R.id.checkBoxCounter);
        // Checking the box locks the counter field against editing. Its text is still validated
        // and sent as it stands.
        checkBoxCounter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    edTxtCounter.setEnabled(false);
                } else {
                    edTxtCounter.setEnabled(true);
                }

            }
        });


        checkBoxSim = (CheckBox) findViewById(R.id.checkBoxSim);
        // Same behaviour as the counter box, applied to the SIM field.
        checkBoxSim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    edTxtSIM.setEnabled(false);
                } else  {
                    edTxtSIM.setEnabled(true);
                }

            }
        });


        // Each image view opens optionsDialog with its own slot number, 1 or 2. The dialog routes
        // the chosen photo into mCurrentPhotoPaths index 0 or 1.
        mImageView = (ImageView) findViewById(R.id.imageViewPhoto);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                optionsDialog(1).show();
            }
        });

        mImageView2 = (ImageView) findViewById(R.id.imageViewPhoto2);
        mImageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                optionsDialog(2).show();
            }
        });

        btnTypes = (AppCompatButton) findViewById(R.id.buttonTypes);
        btnTypes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TypeDialog();
            }
        });


        AppCompatButton saveButton = (AppCompatButton) findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Save stores the report only in local SQLite, together with the photo path list,
                // and never contacts the service. The timestamp has seconds, for example
                // "dd/MM/yyyy HH:mm:ss".
                if (validate()) {
                    String currentDateandTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                    db.addReport(new Report(
                            mSharedPreferences.getString("userToken", ""),
                            HydId,
                            currentDateandTime,
                            edTxtCounter.getText().toString(),
                            edTxtSIM.getText().toString(),
                            edTxtObservations.getText().toString(),
                            Types,
                            checkBoxConnected.isChecked(),
                            false,
                            spinnerMantainments.getSelectedItemPosition(),
                            String.valueOf(switchDrain.isChecked()), // drain
                            String.valueOf(checkBoxUnmount.isChecked()), // unmount
                            ch_pending.isChecked(),
                            mCurrentPhotoPaths));

                    Toast.makeText(getApplicationContext(), "Informe guardado", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        /* Button SEND MANTAINMENT TASK*/
        AppCompatButton sendButton = (AppCompatButton) findViewById(R.id.sendButton);
        // Send builds a Report with no photo paths. SendMantainentData reads the photos straight
        // from mCurrentPhotoPaths instead.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validate()) {
                    Calendar c = Calendar.getInstance();
                    // date must be set before the task starts, because doInBackground sends it.
                    date = sdf.format(c.getTime());
                    String currentDateandTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                    report = new Report(
                            mSharedPreferences.getString("userToken", ""),
                            HydId,
                            currentDateandTime,
                            edTxtCounter.getText().toString(),
                            edTxtSIM.getText().toString(),
                            edTxtObservations.getText().toString(),
                            Types,
                            checkBoxConnected.isChecked(),
                            false,
                            spinnerMantainments.getSelectedItemPosition(),
                            String.valueOf(switchDrain.isChecked()), // drain
                            String.valueOf(checkBoxUnmount.isChecked()),// unmount
                            ch_pending.isChecked(),
                            null);
                    // execute returns at once. The task's onPostExecute shows the outcome and
                    // finishes the activity.
                    new SendMantainentData().execute();
                }

            }

        });
        new GetMaintainTask().execute();
    }

    /**
     * Clears the text fields, checkboxes, drain switch and type flags. Unchecking the counter and
     * SIM boxes also re-enables their fields through the listeners set in onCreate. Photos, the
     * spinner, the connected box and the Types string are left as they are.
     */
    private void resetAll() {
        checkBoxSim.setChecked(false);
        checkBoxCounter.setChecked(false);
        checkBoxUnmount.setChecked(false);
        switchDrain.setChecked(false);
        ch_pending.setChecked(false);
        edTxtCounter.setText("");
        edTxtSIM.setText("");
        edTxtObservations.setText("");
        for (int i = 0; i < checkedMantainments.length; i++) {
            checkedMantainments[i] = false;
        }
    }

    /**
     * option picks the photo slot (1 or 2), and which is the index of the item tapped in
     * R.array.photo: 0 opens the gallery and 1 opens the camera. The gallery uses SELECT_PICTURE_1
     * or SELECT_PICTURE_2 as its request code. The camera uses REQUEST_TAKE_PHOTO_1 or
     * REQUEST_TAKE_PHOTO_2 with slot index 0 or 1, and onActivityResult tells the cases apart by
     * those codes. Any other option value gives a dialog whose items do nothing.
     */
    public Dialog optionsDialog(final int option) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_option).setItems(R.array.photo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (option) {
                    case 1:
                        switch (which) {
                            case 0:
                                Intent galleryIntent = new Intent();
                                // Show only images, no videos or anything else
                                galleryIntent.setType("image/*");
                                galleryIntent.setAction(Intent.ACTION_PICK);
                                // Always show the chooser (if there are multiple options available)
                                galleryIntent.putExtra("return-data", true);
                                startActivityForResult(
                                        Intent.createChooser(galleryIntent, "Select Picture"),
                                        SELECT_PICTURE_1);
                                break;
                            case 1:
                                // Checks for the camera feature before trying to launch a capture.
                                if (!isDeviceSupportCamera()) {
                                    Toast.makeText(getApplicationContext(),
                                            "Sorry! Your device doesn't support camera",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    dispatchTakePictureIntent(REQUEST_TAKE_PHOTO_1, 0);
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (which) {
                            case 0:
                                Intent galleryIntent = new Intent();
                                // Show only images, no videos or anything else
                                galleryIntent.setType("image/*");
                                galleryIntent.setAction(Intent.ACTION_PICK);
                                // Always show the chooser (if there are multiple options available)
                                galleryIntent.putExtra("return-data", true);
                                startActivityForResult(
                                        Intent.createChooser(galleryIntent, "Select Picture"),
                                        SELECT_PICTURE_2);
                                break;
                            case 1:
                                if (!isDeviceSupportCamera()) {
                                    Toast.makeText(getApplicationContext(),
                                            "Sorry! Your device doesn't support camera",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    dispatchTakePictureIntent(REQUEST_TAKE_PHOTO_2, 1);
                                }
                                break;
                        }


                }
            }
        });
        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mantainment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reset clears the form and Up closes the screen. Both then fall through to the superclass
        // handler.
        switch (item.getItemId()) {
            case R.id.action_reset:
                resetAll();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the MediaStore DATA column for the content Uri and returns the first row's value as
     * a file path. It returns null when the cursor has no rows, and the cursor is closed in both
     * cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }


    /**
     * The dialog opens showing checkedMantainments and writes each toggle straight into that
     * array, so Cancel keeps the toggles and only skips rebuilding Types.
     */
    public void TypeDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMultiChoiceItems(
                        R.array.mantainmentTypes,
                        checkedMantainments,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {

                                checkedMantainments[which] = isChecked;
                            }
                        });

        // The dialog cannot be dismissed by tapping outside it or pressing back, so one of its two
        // buttons must be pressed.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Mantenimientos realizados");

        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Encodes each checked index followed by "#" after a leading "#". For
                        // example, with indices 0 and 3 checked the result is "#0#3#", and with
                        // none checked it is "#".
                        StringBuilder sb = new StringBuilder();
                        sb.append("#");
                        for (int i = 0; i < checkedMantainments.length; i++) {
                            if (checkedMantainments[i] == true) {
                                Log.e("MANTAINMENT", "TYPES");
                                sb.append(i + "#");
                            }
                        }
                        Types = sb.toString();
                    }
                });

        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Each camera request code equals its photo slot index plus one. The cancel branch of
     * onActivityResult turns the code back into the slot with requestCode - 1.
     */
    static final int REQUEST_TAKE_PHOTO_1 = 1;
    static final int REQUEST_TAKE_PHOTO_2 = 2;

    /**
     * Gallery codes are kept apart from the camera codes so onActivityResult knows whether it must
     * resolve a Uri or only display a file already written.
     */
    private static final int SELECT_PICTURE_1 = 100;
    private static final int SELECT_PICTURE_2 = 200;
    // One slot a photo view, null until a photo is chosen for it.
    private ArrayList<String> mCurrentPhotoPaths = new ArrayList<String>(Arrays.asList(null, null));
    // What the slot of the capture in progress held before it, restored if the capture is cancelled.
    private String mPreviousPhotoPath;
    private ImageView mImageView;
    private ImageView mImageView2;

    /******* set Pic when Photo is taken**************/
    private void setPic(ImageView mImageView, int pos) {

        // Decodes in two passes. The first reads only the image size. The second asks for a
        // subsample by the smaller of the width and height ratios, so the bitmap still covers the
        // view in both directions. This relies on the view having already been laid out.
        int targetW = mImageView.getWidth();
        int targetH = mImageView.getHeight();

    /* Get the size of the image */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mCurrentPhotoPaths.get(pos), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

    /* Figure out which way needs to be reduced less */
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Example: a 4000x3000 photo in an 800x400 view gives 4000/800 = 5 and 3000/400 = 7 with
        // integer division. The minimum is 5, which becomes the sample size. If the photo is
        // smaller than the view, the result is 0, which the decoder treats as 1 (no subsampling).
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPaths.get(pos), bmOptions);
        mImageView.setImageBitmap(bitmap);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // For a camera result, createImageFile has already stored the path, so the code only
        // displays it. For a gallery result, it resolves the Uri to a path, stores it in the slot
        // and displays it. A null Uri leaves the slot unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == REQUEST_TAKE_PHOTO_1) {
                    setPic(mImageView, 0);
                } else if (requestCode == REQUEST_TAKE_PHOTO_2) {
                    setPic(mImageView2, 1);
                } else if (requestCode == SELECT_PICTURE_1) {
                    Uri uri = imageReturnedIntent.getData();
                    if (uri != null) {
                        String realpath = getPathFromURI(uri);
                        Log.i(TAG, "Image Path : " + realpath);
                        mCurrentPhotoPaths.set(0, realpath);
                        setPic(mImageView, 0);
                    }

                } else if (requestCode == SELECT_PICTURE_2) {
                    Uri uri = imageReturnedIntent.getData();
                    if (uri != null) {
                        String realpath = getPathFromURI(uri);
                        Log.i(TAG, "Image Path : " + realpath);
                        mCurrentPhotoPaths.set(1, realpath);
                        setPic(mImageView2, 1);
                    }

                }
                break;
            case RESULT_CANCELED:
                // A cancelled capture gives its slot back the photo it had before createImageFile.
                if (requestCode == REQUEST_TAKE_PHOTO_1 || requestCode == REQUEST_TAKE_PHOTO_2)
                    mCurrentPhotoPaths.set(requestCode - 1, mPreviousPhotoPath);
                break;
        }

    }

    /************ Check if your device supports camera ************/
    private boolean isDeviceSupportCamera() {
        // Reports whether the device declares the camera feature.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }


    /***********Create a file where image will be save ************/
    private File createImageFile(int pos) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name comes from a timestamp to the second, placed in the shared Pictures directory.
        // No file is created here; the camera app writes to that path.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir.getPath() + File.separator + imageFileName + ".jpg");

        // List.set returns the element it replaces, so the slot's earlier path is kept for
        // onActivityResult to restore if the capture is cancelled.
        mPreviousPhotoPath = mCurrentPhotoPaths.set(pos, image.getAbsolutePath());
        Log.e("IMAGEPATH", image.getAbsolutePath());

        return image;
    }

    /******al click on button capture image**/
    private void dispatchTakePictureIntent(int actionCode, int pos) {

        // Launches a capture only when some app can handle ACTION_IMAGE_CAPTURE. If the file path
        // cannot be made, a toast is shown and nothing is launched.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile(pos);
            } catch (IOException e) {

                Toast.makeText(getApplicationContext(),
                        "Error al crear el archivo",
                        Toast.LENGTH_LONG).show();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {

                // Installs a VM policy with no checks enabled, which lifts the platform check that
                // would otherwise reject the file Uri put in the intent below.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // EXTRA_OUTPUT makes the camera app write the full image to the file, so the
                // result intent is not read for camera captures.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, actionCode);
            }
        }
    }

    /**
     * Requires the counter to be a whole number that fits an int, because
     * SendMantainentData.onPreExecute parses the same text with Integer.parseInt.
     */
    public boolean validate() {
        boolean valid = true;

        String counter = edTxtCounter.getText().toString();

        // Sets an error on the field for an empty or non-numeric counter and clears it once the
        // text parses. For example, "-5" passes because parseInt accepts a sign, while "12a" and "
        // 7" fail.
        if (counter.isEmpty() || counter.length() < 1) {
            edTxtCounter.setError("no puede estar vacío");
            valid = false;
        } else {
            try {
                Integer.parseInt(counter);
                edTxtCounter.setError(null);
            } catch (NumberFormatException e) {
                edTxtCounter.setError("no es un número válido");
                valid = false;
            }
        }

        return valid;
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen without any prompt, so unsaved input is dropped.
        finish();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, calls getMantainmentv4 with the user token
     * and hydrant id, and copies the reply into activity fields in the background. onPostExecute
     * then writes those fields into the views on the UI thread.
     */
    private class GetMaintainTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MantainActivity.this);
            progress.setMessage("Cargando datos...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String SOAP_ACTION;
            // Starts at 1, and the catch sets it to 0. Any exception, including a cast or a number
            // parse failure, therefore reports failure.
            dowloadSuccess = 1;
            SoapObject GETrequest = new SoapObject(NAMESPACE, "getMantainmentv4");


            GETrequest.addProperty("userToken", mSharedPreferences.getString("userToken",""));
            GETrequest.addProperty("hydrantId", HydId);

            SoapSerializationEnvelope GETenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Tells ksoap2 to encode the envelope in its .NET style.
            GETenvelope.dotNet = true;
            GETenvelope.setOutputSoapObject(GETrequest);
            HttpTransportSE GETandroidHttpTransport = new HttpTransportSE(URL);
            try {

                SOAP_ACTION = NAMESPACE + "getMantainmentv4";
                GETandroidHttpTransport.call(SOAP_ACTION, GETenvelope);
                SoapObject root = (SoapObject) GETenvelope.getResponse();
                // The counter must be integer text, otherwise parsing throws and the whole load
                // fails.
                Counter = Integer.parseInt(root.getPropertyAsString("counter"));

                // That literal and an empty string both leave SIM empty. Any other text is kept as
                // the SIM.
                if (root.getPropertyAsString("SIM").equals("anyType{}")) {
                    SIM = "";
                } else if (root.getPropertyAsString("SIM").length() > 0) {
                  SIM = root.getPropertyAsString("SIM");
                } else {
                    SIM = "";
                }
                drain = root.getPropertyAsString("drain");
                unmount = root.getPropertyAsString("unmount");
                pending = root.getPropertyAsString("pending");

                fecha = root.getPropertyAsString("date");
                observations = root.getPropertyAsString("observations");
                final SoapObject types = (SoapObject) root.getProperty("types");

                for (int i = 0; i < checkedMantainments.length; i++) {
                    Log.d("MANTENIMIENTOS", types.getPropertyAsString(i));
                }

                // Copies each reply entry into the same index. Entries other than "true" (any
                // case) become false, and indices past the reply's count keep their earlier
                // values.
                for (int i = 0; i < types.getPropertyCount(); i++) {
                    checkedMantainments[i] = Boolean.parseBoolean(types.getPropertyAsString(i));
                }

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
                } else {
                    Log.e("Error: ", e.getClass().getName() + " nulo ");
                }
                dowloadSuccess = 0;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is closed first, whatever the outcome.
            progress.dismiss();
            if (dowloadSuccess == 1) {
                // Boolean.parseBoolean turns anything but "true" (any case) into an unchecked
                // state.
                checkBoxUnmount.setChecked(Boolean.parseBoolean(unmount));
                ch_pending.setChecked(Boolean.parseBoolean(pending));

                switchDrain.setChecked(Boolean.parseBoolean(drain));
                txt_counter_value.setText(String.valueOf(Counter));
                // The last counter is put into the editable field as well as the label, so sending
                // it unchanged resends that value.
                edTxtCounter.setText(String.valueOf(Counter));

                txt_last_date.setText(fecha);

                // A SIM field the user has already filled is overwritten only when the server sent
                // a non-empty SIM.
                if (SIM != null && SIM.length() > 0) {
                    edTxtSIM.setText(String.valueOf(SIM));
                }

                // The observations field is filled unless the reply holds that literal text.
                if (!observations.equals("anyType{}")) {
                    edTxtObservations.setText(observations);
                }


            } else {

                Toast.makeText(getApplicationContext(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * onPreExecute shows a progress dialog and takes a snapshot of the form into fields.
     * doInBackground reads the photo files into byte arrays, builds a sendMantainmentv4 request
     * with those fields plus Types, date and the report's pending flag, and stores the server's
     * integer reply. onPostExecute reports the outcome and closes the screen.
     */
    private class SendMantainentData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(MantainActivity.this, R.style.AppTheme_Dark_Dialog);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Enviando informe...");
            pDialog.show();

            // Reads the views on the UI thread because doInBackground must not touch them. validate()
            // has already checked that the counter parses.
            Counter = Integer.parseInt(edTxtCounter.getText().toString());
            SIM = edTxtSIM.getText().toString();
            Observations = edTxtObservations.getText().toString();
            Connected = String.valueOf(checkBoxConnected.isChecked());
            mantainment = spinnerMantainments.getSelectedItemPosition();
            drain = String.valueOf(switchDrain.isChecked());
            unmount = String.valueOf(checkBoxUnmount.isChecked());

        }

        @Override
        protected Void doInBackground(Void... params) {
            byte[] photo1;
            byte[] photo2;


            // A slot is read only when its path is non-null and non-empty. Otherwise that photo is
            // sent as null.
            if (mCurrentPhotoPaths != null && mCurrentPhotoPaths.size() > 0) {
                if (mCurrentPhotoPaths.get(0) != null && mCurrentPhotoPaths.get(0).length() > 0) {


                    File photoFilePath1 = new File(mCurrentPhotoPaths.get(0));


                    // A file that cannot be opened or read (for example, one deleted since it was
                    // chosen) is sent as null, like a slot with no photo.
                    int file1Size = (int) photoFilePath1.length();
                    // The buffer is sized from the file's length, cast to int, and filled with a
                    // single read call.
                    photo1 = new byte[file1Size];
                    try {
                        BufferedInputStream buf1 = new BufferedInputStream(new FileInputStream(photoFilePath1));
                        buf1.read(photo1, 0, photo1.length);
                        buf1.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        photo1 = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        photo1 = null;
                    }
                } else {
                    photo1 = null;
                }

                // The second slot follows the same rules as the first.
                if (mCurrentPhotoPaths.size() > 1 && mCurrentPhotoPaths.get(1) != null && mCurrentPhotoPaths.get(1).length() > 0) {
                    File photoFilePath2 = new File(mCurrentPhotoPaths.get(1));
                    int file2Size = (int) photoFilePath2.length();
                    photo2 = new byte[file2Size];
                    try {
                        //convert file into array of bytes
                        BufferedInputStream buf2 = new BufferedInputStream(new FileInputStream(photoFilePath2));
                        buf2.read(photo2, 0, photo2.length);
                        buf2.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        photo2 = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        photo2 = null;
                    }
                } else {
                    photo2 = null;
                }
            } else {
                photo1 = null;
                photo2 = null;
            }

            String SOAP_ACTION;
            // Starts at 1 before the call. The server's reply or the catch then replaces it.
            dowloadSuccess = 1;
            SoapObject GETrequest = new SoapObject(NAMESPACE, "sendMantainmentv4");


            GETrequest.addProperty("userToken", mSharedPreferences.getString("userToken", ""));
            GETrequest.addProperty("hydrantId", HydId);
            GETrequest.addProperty("date", date);
            GETrequest.addProperty("counter", Counter);
            GETrequest.addProperty("sim", SIM);
            GETrequest.addProperty("mantainment", mantainment);
            GETrequest.addProperty("observations", Observations);
            // Types holds whatever the last OK press in TypeDialog built, or "" if it was never
            // pressed.
            GETrequest.addProperty("types", Types);
            GETrequest.addProperty("drain", drain);
            GETrequest.addProperty("unmount", unmount);
            GETrequest.addProperty("connected", Connected);
            // pending comes from the Report built in the click handler, which captured the
            // checkbox state at the moment of the click.
            GETrequest.addProperty("pending", report.isPending());
            GETrequest.addProperty("photo1", photo1);
            GETrequest.addProperty("photo2", photo2);


            SoapSerializationEnvelope GETenvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Registering MarshalBase64 lets ksoap2 serialize the byte-array photo properties as
            // base64.
            new MarshalBase64().register(GETenvelope);
            GETenvelope.dotNet = true;
            GETenvelope.setOutputSoapObject(GETrequest);
            HttpTransportSE GETandroidHttpTransport = new HttpTransportSE(URL);
            try {

                SOAP_ACTION = NAMESPACE + "sendMantainmentv4";
                GETandroidHttpTransport.call(SOAP_ACTION, GETenvelope);
                SoapPrimitive root= (SoapPrimitive) GETenvelope.getResponse();
                // A non-numeric reply throws here, which the catch maps to -1.
                dowloadSuccess = Integer.parseInt(root.toString());

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
                } else {
                    Log.e("Error: ", e.getClass().getName() + " nulo ");
                }
                dowloadSuccess = -1;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

            // A negative code means the call failed, 0 means the server refused the report, and a
            // positive code means it was created. For example, a reply of "0" shows the second
            // toast.
            if (dowloadSuccess < 0) {
                Toast.makeText(getApplicationContext(), "Error al crear el informe", Toast.LENGTH_LONG).show();
            } else if (dowloadSuccess == 0) {

                Toast.makeText(getApplicationContext(), "No se ha podido crear el informe", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(getApplicationContext(), "Informe creado", Toast.LENGTH_LONG).show();
            }
            pDialog.cancel();
            // The screen closes whatever the outcome, and this path never stores the report
            // locally.
            finish();
        }
    }
}
