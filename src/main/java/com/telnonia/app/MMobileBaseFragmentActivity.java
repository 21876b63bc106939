/*
 * Base activity that hosts a main fragment pane and, on layouts that contain a detail container, a
 * second detail pane. It attaches itself to the application on start and detaches when its state
 * is saved. It passes async task results on to fragment listeners that it holds only weakly. It
 * also swaps screens and the edit fragment through fragment transactions. Subclasses supply the
 * container and root view ids, the window flags and the empty detail fragment.
 */
package com.telnonia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telnonia.app.async.AsyncFragementListener;
import com.telnonia.app.fragments.MMobileBaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MMobileBaseFragmentActivity extends AppCompatActivity
		implements MMobileFragmentActivity
{
	private static final String EDIT_TAG = "Edit";
	
	/**
	 * Weak references let registered fragments be collected without unregistering, and cleared
	 * entries are pruned only in removeAsyncListener.
	 */
	List<WeakReference<AsyncFragementListener>> listeners = new ArrayList<WeakReference<AsyncFragementListener>>();
	
	/**
	 * Null means the layout has not been checked yet; isDual caches the first answer, so a call
	 * before the layout is set fixes it at false.
	 */
	private Boolean dual;
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The catch ensures a failure in saving state still lets the activity detach from the
		// application.
		try
		{
			super.onSaveInstanceState(outState);
		}
		catch (Exception e)
		{
			Log.e("SAVE_S", e.getMessage(), e);
		}
		((MMobileApplication) getApplication()).detach(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A non-root instance started by a launcher MAIN intent finishes itself, so launching
		// again from the home screen does not stack a second copy on the existing task.
		if (!isTaskRoot())
		{
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN))
			{
				finish();
			}
		}

		// Subclass hook, run after super.onCreate.
		setWindowFlags();

		ActionBar actionBar = super.getSupportActionBar();
		if (actionBar != null)
			actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Attached once the fragments listen, also on a return from the background, where
		// onSaveInstanceState detached the activity without recreating it.
		((MMobileApplication) getApplication()).attach(this, this);
	}

	protected abstract void setWindowFlags();

	@Override
	public MMobileApplication getMMobileApplication()
	{
		return (MMobileApplication) getApplication();
	}
	
	@Override
	public void addAsyncListener(AsyncFragementListener lsnr)
	{
		listeners.add(new WeakReference<AsyncFragementListener>(lsnr));
	}
	
	@Override
	public void removeAsyncListener(AsyncFragementListener lsnr)
	{
		for (Iterator<WeakReference<AsyncFragementListener>> i = listeners.iterator(); i.hasNext();)
		{
			WeakReference<AsyncFragementListener> ref = i.next();
			// The loop also drops references whose listener has been collected, while it looks for
			// the one to remove.
			if (ref.get() == null || lsnr.equals(ref.get()))
			{
				i.remove();
			}
		}
	}
	
	@Override
	public void onFinished(int taskId, Object result)
	{
		for (WeakReference<AsyncFragementListener> ref : listeners)
		{
			AsyncFragementListener lsnr = ref.get();
			if (lsnr != null)
			{
				// Listeners are asked in registration order, and the first one that returns true
				// consumes the event, so later ones never see it.
				if (lsnr.onFinished(taskId, result) == true)
					break;
			}
		}
	}

	@Override
	public void onCanceled(int taskId)
	{
		for (WeakReference<AsyncFragementListener> ref : listeners)
		{
			AsyncFragementListener lsnr = ref.get();
			if (lsnr != null)
			{
				if (lsnr.onCanceled(taskId) == true)
					break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Walks the root view and clears drawable callbacks and child views after the activity is
		// destroyed, then requests a garbage collection.
		unbindDrawables(findViewById(getRootViewId()));
		System.gc();
	}

    /**
	 * Unbind the drawables to avoid running out of memory
	 */
	private void unbindDrawables(View view)
	{
		if (view != null)
		{
			if (view.getBackground() != null)
			{
				// Clearing the callback removes the drawable's reference back to the view.
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// Some ViewGroups, such as AdapterView, throw UnsupportedOperationException from
				// removeAllViews, so failures are ignored.
				try
				{
					((ViewGroup) view).removeAllViews();
				}
				catch (Exception ignore)
				{
				}
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        // Home pops the whole back stack, because a null name with the inclusive flag pops every
        // entry. In dual mode it also removes the edit fragment. When confirmation is needed, the
        // item goes to super instead.
        if (item.getItemId() == android.R.id.home && !isConfirmationNeeded())
        {
        	FragmentManager fm = getSupportFragmentManager();
        	fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        	if (isDual())
        	{
        		Fragment f = fm.findFragmentByTag(EDIT_TAG);
            	if (f != null)
            	{
            		fm.beginTransaction().remove(f).commit();
            	}
        	}
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	public void onBackPressed()
	{
		// Back is handled by super first, and then the dual-pane edit fragment is removed, unless
		// confirmation is needed.
		super.onBackPressed();
		if (isDual() && !isConfirmationNeeded())
    	{
    		FragmentManager fm = getSupportFragmentManager();
    		Fragment f = fm.findFragmentByTag(EDIT_TAG);
        	if (f != null)
        	{
        		fm.beginTransaction().remove(f).commit();
        	}
    	}
	}
	
	@Override
	public void showScreen(Screen screen, boolean dualVisible,
			boolean backStack)
	{
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		try
		{
			// Needs a public no-argument constructor, and any failure here or below is only
			// logged.
			Fragment fragment = screen.getFragmentClass().newInstance();
			trans.replace(getMainFragmentId(), fragment);
			if (backStack)
			{
				trans.addToBackStack(null);
			}
			trans.commit();

			// In dual mode a second transaction drops the old "detail" fragment and puts the
			// subclass's empty fragment in the detail pane. The pane is shown or hidden according
			// to dualVisible.
			if (isDual())
			{
				trans = getSupportFragmentManager().beginTransaction();
				Fragment detailFragment = getSupportFragmentManager()
						.findFragmentByTag("detail");
				if (detailFragment != null)
				{
					trans.remove(detailFragment);
				}
				if (dualVisible)
				{
					findViewById(getDetailFragmentId()).setVisibility(
							View.VISIBLE);
				}
				else
				{
					findViewById(getDetailFragmentId()).setVisibility(
							View.GONE);
				}
				detailFragment = createEmptyFragment(screen);
				trans.replace(getDetailFragmentId(), detailFragment, "detail");
				trans.commit();
			}
			// The title is a string resource id taken from the screen.
			setTitle(screen.getTitle());
		}
		catch (Exception e)
		{
			Log.e("Screen", e.getMessage(), e);
		}
	}
	
	@Override
	public void switchFragmentDetail(Fragment fragment)
	{
		// In single-pane mode the edit fragment takes over the main container and is added to the
		// back stack, so Back returns to the previous screen.
		int target = isDual() ? getDetailFragmentId() : getMainFragmentId();
		Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(
				EDIT_TAG);
		
		if (detailFragment != null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(detailFragment);
			// commitNow removes the old edit fragment at once rather than queuing the removal.
			transaction.commitNow();
		}
		
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		
		transaction.replace(target, fragment, EDIT_TAG);
		
		if (!isDual())
		{
			transaction.addToBackStack(null);
		}
			
		transaction.commit();
	}
	
	public boolean isDual()
	{
		if (dual == null)
		{
			dual = findViewById(getDetailFragmentId()) != null;
		}
		
		return dual;
	}
	
	/**
	 * When the user tries to return certain parameter checks are performed to
	 * ensure data integrity. This method can be implemented to completely
	 * prevent the processing of the action
	 * 
	 * @return true if there are parameter checks that should block the action
	 *         of the user
	 */
	protected boolean isConfirmationNeeded()
	{
		return false;
	}
	
	abstract protected int getMainFragmentId();
	
	abstract protected int getDetailFragmentId();
	
	abstract protected MMobileBaseFragment createEmptyFragment(Screen screen);
	
	abstract protected int getRootViewId();
}
