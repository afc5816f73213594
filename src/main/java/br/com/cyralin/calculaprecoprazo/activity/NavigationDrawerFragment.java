/*
 * Builds the drawer list of three section titles, keeps the selected position across recreation
 * and reports each selection to the host activity through NavigationDrawerCallbacks. The calls run
 * in this order: onAttach stores the host as the callback, onCreate restores the position and
 * notes that this is a recreation, and onCreateView builds the list. The host must then call setUp
 * with its DrawerLayout before any item can be clicked, because selectItem uses both drawerLayout
 * and callbacks. setUp adds the toggle, which redraws the options menu when the drawer opens or
 * closes, and then selects the saved position again.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.cyralin.calculaprecoprazo.R;

/**
 * Drawer listing the three sections: national quote, history and international quote.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Key under which onSaveInstanceState stores posicaoAtual and onCreate reads it back.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	/**
	 * Set in onAttach and cleared in onDetach; selectItem calls it without a null check, so a
	 * selection works only while the fragment is attached.
	 */
	private NavigationDrawerCallbacks callbacks;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private View fragmentContainerView;

	/**
	 * Index into the three titles, 0 to 2; the default 0 means a first launch opens section 1.
	 */
	private int posicaoAtual = 0;
	/**
	 * True when the activity was recreated, so the screen it already holds is kept.
	 */
	private boolean mudouOrientacao = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment gets a saved bundle, e.g. after rotation with position 2
		// saved, posicaoAtual becomes 2 and mudouOrientacao true.
		if (savedInstanceState != null) {
			posicaoAtual = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mudouOrientacao = true;
		}
		// Without this, onOptionsItemSelected would not receive the home button that the toggle
		// handles.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click by the user always passes false, so the host switches its screen.
				selectItem(position, false);
			}
		});
		drawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
				new String[] { getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section3) }));
		// Highlights the restored row before setUp runs.
		drawerListView.setItemChecked(posicaoAtual, true);
		return drawerListView;
	}

	/**
	 * drawerLayout stays null until setUp, so before that this returns false.
	 */
	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	/**
	 * Joins the drawer to the activity's action bar and shows the current section.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// fragmentId is the drawer's container in the activity layout; isDrawerOpen tests this
		// view.
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Makes the activity rebuild its options menu each time the drawer finishes
				// closing or opening.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Matches the indicator to the drawer's current state, open or closed.
		drawerToggle.syncState();

		// Must come after drawerLayout is assigned, since selectItem closes the drawer. A first
		// launch passes 0 and false; a recreation passes the saved position and true.
		selectItem(posicaoAtual, mudouOrientacao);
	}

	private void selectItem(int position, boolean mudouOrientacao) {
		// Stored first, so onSaveInstanceState keeps this choice.
		posicaoAtual = position;
		drawerListView.setItemChecked(position, true);
		drawerLayout.closeDrawer(GravityCompat.START);
		callbacks.onNavigationDrawerItemSelected(position, mudouOrientacao);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// NavigationDrawerCallbacks.
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, posicaoAtual);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// drawerToggle is null before setUp, so until then every item goes to the superclass.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Implemented by the activity that hosts the drawer.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * mudouOrientacao is true when the activity was recreated and keeps the screen it holds.
		 */
		void onNavigationDrawerItemSelected(int position, boolean mudouOrientacao);
	}

}
