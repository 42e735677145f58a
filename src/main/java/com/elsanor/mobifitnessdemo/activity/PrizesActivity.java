/*
 * Shows the franchise's prizes as cards and lets the user request any prize the account can
 * afford. onResume shows a loading state and asks PrizesPresenter for franchise and account
 * settings, and onSettingsLoaded fills the adapter and switches to the list or to an empty state.
 * A row's button opens a confirmation dialog that carries the prize id. A positive answer builds a
 * PrizeFormJson from account details and passes it to the presenter, whose success path calls
 * onFormSent. mAccountSettings is shared by rows, click handlers and the form, and it stays null
 * until the first load.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PrizesActivity extends BaseMvpActivity<PrizesPresenter> implements AlertDialogFragment.AlertDialogListener {

    /**
     * Bundle key under which the dialog carries the chosen prize id back to
     * onPositiveButtonClicked.
     */
    private static final String PRIZE_ID = "id";

    private PrizeAdapter mAdapter;
    /**
     * Assigned only in onSettingsLoaded, so it is null before the first load; the row click
     * handler checks for that.
     */
    private AccountSettings mAccountSettings;

    ListView mListView;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected PrizesPresenter createPresenter() {
        return new PrizesPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_prizes, NavigationFragment.NavigationItem.NONE, true);
        // mListView is read right after super.onCreate, so it must already be bound by then.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        mAdapter = new PrizeAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only after creation, so returning to the screen refetches
        // settings and recomputes which prizes are affordable.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    void onSettingsLoaded(FranchiseSettings settings, AccountSettings accountSettings) {
        mFranchiseSettings = settings;
        mAccountSettings = accountSettings;
        // Items are added only after mAccountSettings is assigned, because getView reads the
        // balance from it.
        mAdapter.setItems(mFranchiseSettings.getPrizes());
        // isEmpty is checked after setItems, so an empty prize list shows the empty state rather
        // than a blank list.
        mViewStateSwitcher.switchToState(mAdapter.isEmpty() ? ViewStateSwitcher.STATE_EMPTY : ViewStateSwitcher.STATE_MAIN, true);
    }

    private void showConfirmation(Prize prize) {
        Bundle params = new Bundle();
        params.putLong(PRIZE_ID, prize.getId());
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setMessage(R.string.prize_confirmation_message)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.cancel)
                .setParams(params)
                .build()
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // The prize is looked up again by id among the current rows; if a reload has removed it,
        // nothing is sent.
        Prize prize = mAdapter.getItemById(params.getLong(PRIZE_ID));
        if (prize != null) {
            PrizeFormJson data = new PrizeFormJson();
            data.card = mAccountSettings.getCard();
            data.phone = mAccountSettings.getPhone();
            data.name = mAccountSettings.getUserName();
            data.prize = prize.getId();
            getPresenter().sendForm(data);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
    }

    void onFormSent() {
        Snackbar.with(this)
                .message(Config.getClubStringResId(R.string.prize_request_sent_message)).show();
    }

    private class PrizeAdapter extends ArrayAdapter<Prize> {

        public PrizeAdapter(Context context) {
            // Layout resource 0 is never inflated, because getView inflates item_prize itself.
            super(context, 0, new ArrayList<Prize>());
            // With auto-notify off, setItems makes a single notifyDataSetChanged call after clear
            // and addAll instead of one call per change.
            setNotifyOnChange(false);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
        }

        public void setItems(List<Prize> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the first row with a matching id, or null when no row matches.
         */
        public Prize getItemById(long id) {
            Prize res = null;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getId() == id) {
                    res = getItem(i);
                    break;
                }
            }
            return res;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Prize item = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_prize, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                ((CardView) convertView).setCardBackgroundColor(ThemeUtils.getPrizeCardBackground());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Updating item on every bind keeps a recycled row's click listener pointed at the
            // prize it now shows.
            holder.item = item;
            // A balance equal to the price counts as enough: a 300-credit prize against a
            // 300-credit balance shows the button.
            boolean available = mAccountSettings.getBalance().getCredits() >= item.getCredits();
            Picasso.with(getActivity()).load(item.getImage()).into(holder.image);
            holder.title.setText(item.getTitle());

            holder.points.setText(getContext().getResources().getQuantityString(R.plurals.points, item.getCredits(), item.getCredits()));

            if (available) {
                holder.button.setVisibility(View.VISIBLE);
                holder.notEnoughPoints.setVisibility(View.GONE);
            } else {
                holder.button.setVisibility(View.GONE);
                holder.notEnoughPoints.setVisibility(View.VISIBLE);
                // rem is always positive here. For example, a 300-credit prize with a 120 balance
                // gives rem 180, and that number also selects the plural form.
                int rem = item.getCredits() - mAccountSettings.getBalance().getCredits();
                String text = getContext().getResources().getQuantityString(R.plurals.points_not_enough, rem, rem);
                holder.notEnoughPoints.setText(getString(R.string.not_enough_points, text));
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows never act as clickable list items; only the button inside each card responds.
            return false;
        }
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView points;
        TextView button;
        TextView notEnoughPoints;
        Prize item;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before settings load do nothing. Without a name and phone the form
                    // cannot be filled, so a toast asks the user for them.
                    if (mAccountSettings != null) {
                        if (!TextUtils.isEmpty(mAccountSettings.getUserName()) &&
                                !TextUtils.isEmpty(mAccountSettings.getPhone())) {
                            showConfirmation(item);
                        } else {
                            Toast.makeText(PrizesActivity.this, R.string.enter_your_name_and_phone, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
}
