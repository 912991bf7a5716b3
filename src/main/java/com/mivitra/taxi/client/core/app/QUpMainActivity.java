/*
 * Hosts the main screen: a navigation drawer whose menu items, keyed by numeric ids, each swap a
 * fragment into the content frame, or, for the exit id, send a logout request over the socket.
 * Fragment swaps also come from a FragmentEvent carried by the launching or a new intent, or
 * posted on the bus. Each swap updates mCurrentPosition and the drawer's checked row.
 * mCurrentPosition survives recreation so that tapping the item already shown is ignored. A logout
 * reply opens sign-in and finishes this activity, and toolbar navigation events switch between the
 * drawer indicator and the up arrow.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.TintTypedArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.core.menu.MenuItem;
import com.mivitra.taxi.client.core.model.Inbox;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.event.ToolBarNavigationEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class QUpMainActivity extends PsgActivity
{
	/**
	 * Injected; initMenu tolerates it being null.
	 */
	@Inject ActionBar mActionBar;
	
	@InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@InjectView(R.id.left_drawer) ListView mDrawerList;
	
	/**
	 * Bundle key under which mCurrentPosition is saved and restored.
	 */
	static final String CURRENT_MENU = "currentMenu";
	
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Adapter position of the menu row whose fragment is shown; -1 means none yet, so the first
	 * tap on any row, row 0 included, passes the position check in onItemClick.
	 */
	private int mCurrentPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		startServiceNotRunning();
		super.onCreate(savedInstanceState);
		// initMenu uses mDrawerLayout, mDrawerList and mToolbar, so it must run after
		// super.onCreate.
		initMenu();
		
		// On recreation the fragment manager restores the shown fragment itself, so only the
		// position is read back.
		if (savedInstanceState == null)
		{
			FragmentEvent mEvent = (FragmentEvent) getIntent().getSerializableExtra("event");
			if (mEvent != null)
			{
				// Update UI
				updateFragment(mEvent);
			}
			else
			{
				try 
				{
					// With no event, opens the item with id 2; initMenu adds it first, so
					// getPositionById returns 0. Any exception leaves the content frame empty.
					int newPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
					onItemClick(newPosition);
				}
				catch(Exception ignored) {}
			}
		}
		else
		{
			// Falls back to 0 only when the key is absent.
			mCurrentPosition = savedInstanceState.getInt(CURRENT_MENU, 0);
		}
	}
	
	@Override
	protected void onSaveInstanceState (Bundle savedInstanceState) 
	{
		// Read back in onCreate so that a tap on the already shown item is still ignored after
		// recreation.
		savedInstanceState.putInt(CURRENT_MENU, mCurrentPosition);
		super.onSaveInstanceState(savedInstanceState);
	} 

	@Override
	protected int getLayoutResource() 
	{
		return R.layout.book_activity;
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// onNewIntent does not replace getIntent(), so the event is read from the intent passed
		// in.
		FragmentEvent mEvent = (FragmentEvent) intent.getSerializableExtra("event");
		if (mEvent != null)
		{
			updateFragment(mEvent);
		}
	}
	
	@OnItemClick (R.id.left_drawer)
	void onItemClick(int position)
	{
		// The drawer closes even when the tapped item is already shown.
		mDrawerLayout.closeDrawers();
		if (position != mCurrentPosition) 
		{
			// The menu id, not the position, picks the screen: with initMenu's order, row 1 holds
			// id 0, so it opens ProfileFragment.
			MenuItem mItem = (MenuItem) mDrawerList.getAdapter().getItem(position);
			Fragment fragment = null;
			switch (mItem.getId()) 
			{
				case 2:
					fragment =  new NewBookFragment();
					break;
				case 8:
					// Logout leaves fragment null, so the position and selection stay as they are;
					// the screen change waits for the "logout" reply in onSocketResponse.
					RequestEvent event = new RequestEvent("logout", this);
					event.setMode(RequestEvent.LOG_OUT);
					callSocket(event);
					break;
				case 0:
					fragment =  new ProfileFragment();
					break;
				case 1:
					fragment =  new CardFragment();
					break;
				case 3:
					fragment =  new MyBookActivity();
	            	Bundle mBundle = new Bundle();
	            	// Type 0 here; updateFragment passes 1 when its event marks a reservation.
	            	mBundle.putInt("type", 0);
	            	fragment.setArguments(mBundle);
					break;
				case 4:
					fragment =  new ReceiptFragment();
					break;
				case 5:
					fragment =  new ReferFragment();
					break;
				case 6:
					fragment =  new InboxFragment();
					// An empty bundle with no "NewInbox" entry, unlike the inbox case in
					// updateFragment.
					Bundle bundle = new Bundle();
					fragment.setArguments(bundle);
					break;
				case 7:
					fragment =  new AboutFragment();
					break;
			}
			// Ids without a case, and logout, skip this block entirely.
			if (fragment != null) 
			{
				mCurrentPosition = position;
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
				
				mDrawerList.setSelection(mCurrentPosition);
				mDrawerList.setItemChecked(mCurrentPosition, true);
				// Brings back the drawer indicator in case a child screen turned it off through a
				// ToolBarNavigationEvent with action 0.
				mDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}
	}
	
	@Override
	public void onSocketResponse(String event, Object result) 
	{
		super.onSocketResponse(event, result);
		switch (event) 
		{
		case "logout":
			// Sign-in takes over, and finish removes this activity from the back stack.
			startActivity(SignInActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRequestNetworkError() 
	{
		super.onRequestNetworkError();
		// List and toggle views may only be changed on the UI thread. This puts the highlight back
		// on the shown fragment's row after a failed request such as logout.
		runOnUiThread(new Runnable() 
		{
            public void run() 
            {
				mDrawerList.setSelection(mCurrentPosition);
				mDrawerList.setItemChecked(mCurrentPosition, true);
				mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
		});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) 
	{
		// Matches the indicator to the drawer's open or closed state once the restore has run.
		mDrawerToggle.syncState();
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) 
	{
		// The toggle only gets the home tap while the drawer indicator is shown; in up-arrow mode
		// the tap falls through to super.
		boolean flag = mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item);
        return flag || super.onOptionsItemSelected(item);
    }
	
	/**
	 * Ids added here must match the cases in onItemClick and updateFragment and the
	 * getPositionById lookups.
	 */
	private void initMenu()
	{
		final MenuAdapter mAdapter = new MenuAdapter(this);
		FleetInfoDB mDb = FleetInfoDB.getInstance(this);
		// A non-empty heading from FleetInfoDB replaces the default label of the book item.
		String mainHeading = mDb.getHomeHeading();
		// book menu
		if (TextUtils.isEmpty(mainHeading)) 
		{
			mAdapter.add(new MenuItem(2, R.string.menu_book, R.drawable.menu_newbook));
		}
		else 
		{
			mAdapter.add(new MenuItem(2, mainHeading, R.drawable.menu_newbook));
		}
		// build more menu
		mAdapter.add(new MenuItem(0, R.string.menu_profile, R.drawable.menu_profile));
		mAdapter.add(new MenuItem(1, R.string.menu_card_manager, R.drawable.menu_payment));
		mAdapter.add(new MenuItem(3, R.string.menu_my_book, R.drawable.menu_mybooking));
		mAdapter.add(new MenuItem(4, R.string.menu_receipt, R.drawable.menu_receipt));
		mAdapter.add(new MenuItem(5, R.string.menu_refer_friends, R.drawable.menu_refer));
		mAdapter.add(new MenuItem(6, R.string.menu_inbox, R.drawable.menu_inbox));
		mAdapter.add(new MenuItem(7, R.string.menu_about, R.drawable.menu_about));
		// Positions follow the order of adding: id 2 sits at 0, and ids 0, 1 and 3 to 8 fill
		// positions 1 to 8.
		mAdapter.add(new MenuItem(8, R.string.exit, R.drawable.menu_exit));
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerList.setAdapter(mAdapter);
		
		// Passing mToolbar lets the toggle drive the toolbar's navigation button.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close)
		{
			public void onDrawerOpened(View view) 
			{
				super.onDrawerOpened(view);
				
				// hide keyboard if visible
				final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the opened drawer view's window token to hide the keyboard.
				mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		};

		// With no navigation icon on the toolbar, the theme's homeAsUpIndicator is read instead,
		// and the styled array is recycled straight after.
		Drawable upArrow = mToolbar.getNavigationIcon();
		if (upArrow == null) 
		{
			final TintTypedArray ta = TintTypedArray.obtainStyledAttributes(this, null, new int[]{R.attr.homeAsUpIndicator});
			upArrow = ta.getDrawable(0);
			ta.recycle();
		}

		// This drawable is shown whenever the drawer indicator is disabled.
		mDrawerToggle.setHomeAsUpIndicator(upArrow);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// A tap on the up arrow posts action 1, which updateActionBar handles by bringing
				// the drawer indicator back.
				mBus.post(new ToolBarNavigationEvent(1));
			}
		});
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		if (mActionBar != null)
		{
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
    @Subscribe
    public void updateFragment(FragmentEvent event) 
    {
        mDrawerLayout.closeDrawers();
	    Fragment fragment = null;
    	// Only actions 2, 3 and 6 build a fragment. Unlike onItemClick, there is no check for the
    	// same position, so the fragment is rebuilt even if it is already shown.
    	switch (event.getAction()) 
    	{
    		case 2:
    			mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
    			fragment =  new NewBookFragment();
        		break;
    		case 3:
            	mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(3);
    			// Action 3 needs a Boolean model; a null model would throw on unboxing.
    			boolean isReservation = (Boolean) event.getModel();
    			fragment = new MyBookActivity();
            	Bundle mBundle = new Bundle();
            	mBundle.putInt("type", isReservation ? 1 : 0);
            	fragment.setArguments(mBundle);
        		break;
    		case 6:
    			mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(6);
    			Inbox newInbox = (Inbox) event.getModel();
    			fragment = new InboxFragment();
    			Bundle bundle = new Bundle();
    			// The Inbox from the event reaches the fragment under the key "NewInbox".
    			bundle.putSerializable("NewInbox", newInbox);
    			fragment.setArguments(bundle);
    			break;
    	}
        if (fragment != null) 
        {
        	FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            
            mDrawerList.setSelection(mCurrentPosition);
            mDrawerList.setItemChecked(mCurrentPosition, true);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }
    
    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent event) 
    {
    	// Action 0 hides the drawer indicator and shows the up arrow for a child screen, and
    	// action 1 reverses this. Other values only resync the indicator.
    	switch (event.getAction()) 
        {
	        case 0:
	        	mDrawerToggle.setDrawerIndicatorEnabled(false);
	        	mActionBar.setDisplayHomeAsUpEnabled(true);
	        	break;
	        case 1:
	        	mDrawerToggle.setDrawerIndicatorEnabled(true);
	        	mActionBar.setDisplayHomeAsUpEnabled(false);
	        	break;
	    }
    	// Needed after either change so the toggle redraws its indicator.
    	mDrawerToggle.syncState();
    }
    
    @Subscribe
    public void updateInboxNumber(InboxEvent event) 
    {
    	MenuAdapter mAdapter = (MenuAdapter) mDrawerList.getAdapter();
    	if (mAdapter != null)
    	{
    		// Only redraws the existing menu rows; no items are added or removed.
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    @Override
	public void onBackPressed() 
	{
		// Closing the drawer does not stop the event posted below; one press does both.
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
		{
			mDrawerLayout.closeDrawers();
		}
		// back is handled as a toolbar navigation event, never by the default behaviour
		mBus.post(new ToolBarNavigationEvent(1));
	}
}
