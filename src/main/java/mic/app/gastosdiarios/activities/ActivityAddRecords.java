/*
 * Lets the user add an income, an expense or a transfer from one screen with three tabs backed by
 * a ViewPager. The tab bar and the pager are linked both ways. Swiping updates the tab, and
 * selecting a tab moves the pager, recolors the tab icons and calls setScreen. setScreen retitles
 * the toolbar and rebinds the shared Save and category buttons to the matching fragment's static
 * save method. It also stores the index under "pager_index" so the screen reopens on the last tab.
 * The toolbar views live in public static fields that each onCreate overwrites.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.fragments.FragmentAddIncome;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityAddRecords extends AppCompatActivity {


	/**
	 * MODE_IN tints tab icons in setTab; MODE_ATOP tints freshly loaded drawables in
	 * getNewDrawable and getDrawableIcon.
	 */
	private static final PorterDuff.Mode MODE_IN = PorterDuff.Mode.SRC_IN;
	private static final PorterDuff.Mode MODE_ATOP = PorterDuff.Mode.SRC_ATOP;
	/**
	 * Tab positions; they must match both the order in which tabs are added in onCreate and the
	 * order in which the adapter adds its fragments (income, expense, transfer).
	 */
	private static final int FRAGMENT_ADD_INCOME = 0;
	private static final int FRAGMENT_ADD_EXPENSE = 1;
	private static final int FRAGMENT_TRANSFER = 2;
	/**
	 * Public static, so these can be reached without a reference to the activity; each onCreate
	 * replaces them with the current instance's views.
	 */
	public static ImageButton actionButtonGoBack;
	public static ImageButton actionButtonSave;
	public static ImageButton actionButtonAddCategories;
	public static TextView textTitle;
	private SharedPreferences preferences;
	private static Theme appTheme;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Function func;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_records);

		func = new Function(this);

		appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
		Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
		setSupportActionBar(toolbar);
		textTitle = (TextView) findViewById(R.id.textTitle);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		appTheme.setLayoutMain(R.id.layoutMain);

		actionButtonGoBack = appTheme.setActionButton(R.id.actionButtonGoBack);
		actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
		actionButtonAddCategories = appTheme.setActionButton(R.id.actionButtonAddCategories);

		actionButtonGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed(v);
			}
		});


		// Tabs are added in income, expense, transfer order, so tab positions equal the FRAGMENT_*
		// constants and the adapter's list indexes.
		tabLayout = appTheme.setTabLayout(R.id.tabLayout);
		tabLayout.addTab(getDrawableIcon(R.drawable.drawer_add_income));
		tabLayout.addTab(getDrawableIcon(R.drawable.drawer_add_expense));
		tabLayout.addTab(getDrawableIcon(R.drawable.drawer_transfer));

		final ActivityAddRecords.AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setBackgroundResource(appTheme.getBackgroundResource());
		viewPager.setAdapter(adapter);
		// Swipes select the matching tab here; the listener below extends
		// ViewPagerOnTabSelectedListener, whose super.onTabSelected moves the pager when a tab is
		// tapped.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				setTab(tab, true);
				setScreen(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				setTab(tab, false);
			}

		});

		preferences = func.getSharedPreferences();

		// Restores the last tab, defaulting to 1 (expense). The listener was attached after the
		// tabs were added, and TabLayout already selected tab 0 when it was added. So select() on
		// index 0 only reaches the empty onTabReselected. The direct setTab and setScreen calls
		// ensure the starting tab is tinted and the buttons are bound in every case.
		int index = preferences.getInt("pager_index", 1);
		TabLayout.Tab tab = tabLayout.getTabAt(index);
		// The stored index only ever comes from setScreen with a tab position, so getTabAt is
		// expected to find a tab.
		assert tab != null;
		tab.select();
		setTab(tab, true);
		setScreen(tab.getPosition());

		new SetAnalytics(this, this, getClass().getSimpleName());

	}




	/**
	 * Gives a selected tab's icon the accent color and an unselected one the theme text color; a
	 * tab without an icon is left unchanged.
	 */
	private void setTab(TabLayout.Tab tab, boolean selected) {
		Drawable icon = tab.getIcon();

		if (icon != null) {
			if (selected) {
				icon.setColorFilter(appTheme.getAccentColor(), MODE_IN);
			} else {
				icon.setColorFilter(appTheme.getTextColor(), MODE_IN);
			}
		}
	}

	/**
	 * All three pages share the Save and category buttons, so their listeners are replaced on
	 * every call. For example, index 2 binds Save to FragmentTransfer.saveTransfer and hides the
	 * category button, and a later 0 or 1 sets a new icon and shows the button again. Other
	 * indexes leave the title and buttons as they were.
	 */
	private void setScreen(int index) {
		viewPager.setCurrentItem(index);
		// Persisted so that the next onCreate reopens on this tab.
		preferences.edit().putInt("pager_index", index).apply();

		switch (index) {
			case FRAGMENT_ADD_INCOME:
				setMyTitle(R.string.title_activity_add_income);
				actionButtonSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentAddIncome.saveMovement();
					}
				});
				actionButtonAddCategories.setImageDrawable(getNewDrawable(R.drawable.action_category_income));
				actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editCategories("+");
					}
				});
				actionButtonAddCategories.setVisibility(View.VISIBLE);
				break;
			case FRAGMENT_ADD_EXPENSE:
				setMyTitle(R.string.title_activity_add_expense);
				actionButtonSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentAddExpense.saveMovement();
					}
				});
				actionButtonAddCategories.setImageDrawable(getNewDrawable(R.drawable.action_category_expense));
				actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editCategories("-");
					}
				});
				actionButtonAddCategories.setVisibility(View.VISIBLE);
				break;
			case FRAGMENT_TRANSFER:
				setMyTitle(R.string.title_activity_transfer);
				actionButtonSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransfer.saveTransfer();
					}
				});
				actionButtonAddCategories.setVisibility(View.GONE);
				break;
		}

	}




	/**
	 * Hands the current account and the sign ("+" from the income page, "-" from the expense page)
	 * to ActivityCategories through shared preferences rather than Intent extras. Both values are
	 * therefore written before startActivity.
	 */
	private void editCategories(String sign) {
		preferences.edit().putString("account_name", func.getCurrentAccount()).apply();
		preferences.edit().putString("fragment_add_sign", sign).apply();
		startActivity(new Intent(this, ActivityCategories.class));
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}


	/**
	 * Loads a drawable and tints it with the toolbar text color so the category button icon
	 * matches the toolbar.
	 */
	private Drawable getNewDrawable(int drawable) {
		Drawable icon = ContextCompat.getDrawable(this, drawable);
		assert icon != null;
		icon.setColorFilter(new PorterDuffColorFilter(appTheme.getToolbarTextColor(), MODE_ATOP));
		return icon;
	}

	/**
	 * Builds a tab whose icon starts tinted with the theme text color; setTab later switches that
	 * icon between the accent and text colors.
	 */
	private TabLayout.Tab getDrawableIcon(int drawable) {
		Drawable icon = ContextCompat.getDrawable(this, drawable);
		assert icon != null;
		icon.setColorFilter(new PorterDuffColorFilter(appTheme.getTextColor(), MODE_ATOP));

		return tabLayout.newTab().setIcon(icon);
	}




	/**
	 * Static because it only touches the static textTitle field, which must already be set by
	 * onCreate.
	 */
	private static void setMyTitle(int title) {
		textTitle.setText(title);
	}





	/**
	 * Takes a View so it can serve directly as the go-back button's click handler; the View itself
	 * is not used.
	 */
	public void onBackPressed(View v) {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
		}

		// False is returned even after the back key has been handled here; other keys are ignored.
		return false;
	}


	/**
	 * Creates one instance of each page fragment when the adapter is built and returns it by
	 * position. FragmentPagerAdapter reuses fragments already held by the manager, so getItem is
	 * only asked for pages that are not yet attached.
	 */
	class AdapterViewPager extends FragmentPagerAdapter {

		private ArrayList<Fragment> listFragments = new ArrayList<>();

		public AdapterViewPager(FragmentManager manager) {
			super(manager);
			addTab(new FragmentAddIncome());
			addTab(new FragmentAddExpense());
			addTab(new FragmentTransfer());
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}


		private void addTab(Fragment fragment) {
			listFragments.add(fragment);
		}

	}

}
