/*
 * Shows one device, identified by the idHid extra and titled by nomHid, as six swipeable tabs.
 * Each tab's fragment receives the device id and the userToken read from shared preferences.
 * onCreate loads the preferences and sets the toolbar; iniciarElementos then builds the pager
 * adapter, adds the fragments and links the sliding tab strip to the pager. The options menu
 * finishes the activity on Up, or opens AddonActivity or MantainActivity with the id under
 * "HydId".
 */
package com.dornenor.guardas.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.ViewPagerAdapter;
import com.dornenor.guardas.fragments.ConsultaFragment;
import com.dornenor.guardas.fragments.DeviceFragment;
import com.dornenor.guardas.fragments.IntercambioListFragment;
import com.dornenor.guardas.fragments.IrrigationListFragment;
import com.dornenor.guardas.fragments.ManualFragment;
import com.dornenor.guardas.fragments.ProgramFragment;
import com.dornenor.guardas.helpers.SlidingTabLayout;
import com.dornenor.guardas.refactored.presentation.dialog.AddonDialog;

public class VistaHidranteActivity extends AppCompatActivity implements ConsultaFragment.OnFragmentInteractionListener, DeviceFragment.OnFragmentInteractionListener{

    private SlidingTabLayout mSlidingTab;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Passed with its length to ViewPagerAdapter; iniciarElementos adds the fragments in this same
     * order.
     */
    private CharSequence Titles[]={"Riegos","Consulta","Manual","Programa", "Dispositivo", "Intercambio"};

    private Fragment fragment = null;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private String userToken;
    public int idEquipo;
    private String nombreEquipo;

    AddonDialog addonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The token comes from this preferences file rather than from the intent extras.
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_content_vista);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with idHid; nomHid is used only for the toolbar title.
        idEquipo = extras.getInt("idHid");
        nombreEquipo = extras.getString("nomHid");
        // Falls back to an empty string when the preferences hold no token.
        userToken = mSharedPreferences.getString("userToken","");

        //Inicio toolbar
        setToolbar();

        // Runs after setContentView because it looks up the pager and the tab strip in that
        // layout.
        iniciarElementos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hyd, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(nombreEquipo);
        }
    }

    public void iniciarElementos(){
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),Titles, Titles.length);

        Bundle bundle = new Bundle();

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),Titles, Titles.length);
        //Agregar fragments
        IrrigationListFragment irrigationList = new IrrigationListFragment();
        // Each tab's fragment gets the same device id and token through newInstance.
        irrigationList = IrrigationListFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(irrigationList);

        ConsultaFragment fragCons = new ConsultaFragment();
        fragCons = ConsultaFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(fragCons);

        ManualFragment fragManual = new ManualFragment();
        fragManual = ManualFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(fragManual);

        ProgramFragment fragProgram = new ProgramFragment();
        fragProgram = ProgramFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(fragProgram);

        DeviceFragment fragDevice = new DeviceFragment();
        fragDevice = DeviceFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(fragDevice);

        IntercambioListFragment fragIntercambio = new IntercambioListFragment();
        fragIntercambio = IntercambioListFragment.newInstance(idEquipo, userToken);
        mPagerAdapter.addFragment(fragIntercambio);

        mViewPager = (ViewPager)findViewById(R.id.viewPagerHid);
        // Keeps up to three pages on each side of the current one alive, so from the first tab the
        // next three fragments stay created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager = (ViewPager)findViewById(R.id.viewPagerHid);
        mViewPager.setAdapter(mPagerAdapter);

        mSlidingTab = (SlidingTabLayout)findViewById(R.id.SlidingTabHid);
        // The indicator and the divider get the same color for every tab position.
        mSlidingTab.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.colorPrimaryDarker);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.colorPrimaryDarker);
            }
        });

        // Attached after the pager has its adapter, so the strip can read the pages from it.
        mSlidingTab.setViewPager(mViewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // Both menu actions pass the device id under the key HydId, while this activity itself
            // reads idHid.
            case R.id.action_add:
                Intent intent = new Intent(this, AddonActivity.class);
                intent.putExtra("HydId", idEquipo);
                startActivity(intent);
                break;
            case R.id.action_mantain:
                Intent intent2 = new Intent(this, MantainActivity.class);
                intent2.putExtra("HydId", idEquipo);
                startActivity(intent2);
                break;
        }
        // The super result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    private void selectItem(int position) {

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * Required by both fragments' listener interfaces; interactions are ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

}
