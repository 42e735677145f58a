/*
 * Shows the club list in two modes, chosen by an intent extra. Browse mode opens a club's detail
 * screen. Select mode makes the tapped club the default through ClubsPresenter, which calls back
 * onDefaultClubSet. Each onResume shows a loading state and asks the presenter for clubs, which
 * arrive in onClubsLoaded. The adapter then fills a list of city headers and club rows and picks
 * the empty or main state. The inner adapter decides once per list whether club rows use the
 * layout with a logo.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.mvp.view.model.CityClubAdapterItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClubsActivity extends BaseMvpActivity<ClubsPresenter> {
    /**
     * True puts the screen in select mode; when absent, isSelectClub reads false.
     */
    private static final String PARAM_SELECT_CLUB = "PARAM_SELECT_CLUB";
    /**
     * When true, a completed selection only closes this screen instead of moving on to the next
     * screen.
     */
    private static final String PARAM_JUST_GO_BACK = "PARAM_JUST_GO_BACK";

    public static Intent createIntent(Context context, boolean isSelectClub) {
        return new Intent(context, ClubsActivity.class).putExtra(PARAM_SELECT_CLUB, isSelectClub);
    }

    /**
     * Sets both flags, so a caller can open the list, let the user pick a club and get control
     * back when it closes.
     */
    public static Intent createIntentForChoice(Context context) {
        return new Intent(context, ClubsActivity.class).putExtra(PARAM_SELECT_CLUB, true).putExtra(PARAM_JUST_GO_BACK, true);
    }

    @InjectView(R.id.listView) ListView listView;

    private ClubsAdapter adapter;
    private ViewStateSwitcher viewStateSwitcher;

    // The base class's onCreate overload is called instead of the plain one.
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In select mode no navigation item is marked and the home/up button is turned off.
        if (isSelectClub()) {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, NavigationFragment.NavigationItem.NONE, false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, NavigationFragment.NavigationItem.CLUBS, true);
        }

        // This check runs only after the layout is set up through the base class.
        if (getIntent() == null) {
            finish();
            return;
        }
        adapter = new ClubsAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);

        // If the tapped club is already the stored default, no request is sent and the flow goes
        // straight to onDefaultClubSet, as after a successful request.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            CityClubAdapterItem item = (CityClubAdapterItem) listView.getItemAtPosition(position);
            if (!isSelectClub()) {
                startActivity(new Intent(this, ClubActivity.class).putExtras(ClubActivity.getIntentExtras(item.club.getId())));
            } else if (Prefs.getLong(R.string.pref_default_club_id) != item.club.getId()) {
                getPresenter().setDefaultClub(item.club.getId());
            } else {
                onDefaultClubSet();
            }
        });
        setTitle(Config.getClubStringResId(R.string.activity_title_clubs));

        // The added empty-state view is what the "empty" state in onClubsLoaded switches to.
        viewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, listView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(viewStateSwitcher, this);
    }

    private boolean isSelectClub() {
        // False when there is no intent, so createIntent(context, false) and a missing intent both
        // give browse mode.
        return getIntent() != null && getIntent().getExtras().getBoolean(PARAM_SELECT_CLUB);
    }

    @Override
    protected boolean restartOnThemeChange() {
        // Only browse mode asks to be restarted on a theme change.
        return !isSelectClub();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads each time the screen comes back, so a change to the clubs appears
        // without recreating the activity.
        viewStateSwitcher.switchToLoading(false);
        getPresenter().loadClubs();
    }

    @Override
    protected ClubsPresenter createPresenter() {
        return new ClubsPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clubs_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_map:
                Intent intent = new Intent(this, ClubsMapActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClubsLoaded(List<Club> clubs) {
        adapter.setItems(clubs);
        // An empty list switches to the empty-state view; any club switches back to the list.
        viewStateSwitcher.switchToState(clubs.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Reached from ClubsPresenter after the default club is stored, or directly when the tapped
     * club already was the default.
     */
    void onDefaultClubSet() {
        if (getIntent() != null && !getIntent().getBooleanExtra(PARAM_JUST_GO_BACK, false)) {
            // The shown flag is written before the intro starts, so the intro opens at most once;
            // after that the start screen opens instead.
            if (Config.hasHomeScreenLoyaltyIntro() && !Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown)) {
                Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
                startActivity(new Intent(this, LoyaltyIntroActivity.class));
            } else {
                startActivity(new Intent(this, StartActivity.class));
            }
        } else {
            finish();
        }
        // Every path ends by finishing this screen.
        finish();
    }

    /**
     * Holds one club row's views so a recycled row skips the view lookups; logo is null when the
     * row layout has no logo view.
     */
    static class ViewHolder {
        @Optional @InjectView(R.id.logo) ImageView logo;
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.address) TextView address;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Mixes city header items and club items. Whether club rows use the logo layout is decided for
     * the whole list, so all club rows share one layout.
     */
    class ClubsAdapter extends ArrayAdapter<CityClubAdapterItem> {
        private boolean hasLogo;

        public ClubsAdapter(Context context) {
            super(context, 0, new ArrayList<>());
            // Turned off so that clear and addAll in setItems don't each refresh the list;
            // setItems notifies once at the end.
            setNotifyOnChange(false);
        }

        public void setItems(List<Club> items) {
            clear();
            addAll(CityClubAdapterItem.transformItems(items));
            // One club with a non-empty logo is enough to give every club row the logo layout.
            hasLogo = Stream.of(items).anyMatch(club -> !TextUtils.isEmpty(club.getLogo()));
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Three types: city header, club row with logo and club row without logo.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A header item gives 0; a club item gives 1 when any club has a logo, otherwise 2.
            // This keeps recycled views on matching layouts.
            return getItem(position).city != null ? 0 : (hasLogo ? 1 : 2);
        }

        @Override
        public boolean isEnabled(int position) {
            // City headers can't be clicked; only club rows react to a tap.
            return getItem(position).club != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityClubAdapterItem item = getItem(position);
            return (item.club != null) ? getClubView(item.club, convertView, parent) : getCityView(item.city, convertView, parent);
        }

        private View getClubView(Club club, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Because getItemViewType gives the two club layouts different types, a recycled view
            // always has the layout that hasLogo selects.
            if (convertView == null) {
                int resource = hasLogo ? R.layout.item_select_club : R.layout.item_select_club_without_logo;
                convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(club.getTitle());
            // City "Riga" and address "Main 5" give "Riga, Main 5".
            holder.address.setText(String.format("%s %s", TextUtils.isEmpty(club.getCity()) ? "" : club.getCity() + ",", club.getAddress()));
            if (!TextUtils.isEmpty(club.getLogo())) {
                Picasso.with(parent.getContext()).load(club.getLogo()).resizeDimen(R.dimen.list_avatar_size, R.dimen.list_avatar_size).into(holder.logo);
            } else if (hasLogo){
                holder.logo.setImageBitmap(null);
            }
            return convertView;
        }

        private View getCityView(String header, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subheader, parent, false);
            }
            view.setText(header);
            // The accent color is read on every bind, so headers follow the current color
            // settings.
            view.setTextColor(Prefs.getColorSettings().getAccentColor());
            return view;
        }

    }
}
