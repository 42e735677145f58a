/*
 * Shows one trainer. getIntentExtras builds the extras that callers attach, and createPresenter
 * reads the trainer id back under the same key. The presenter loads that trainer, and
 * onTrainerLoaded fills the title, post, description and photo.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.squareup.picasso.Picasso;

/**
 * One trainer of the club: photo, post and description, with the name as title.
 */
public class TrainerDetailsActivity extends BaseMvpActivity<TrainerDetailsPresenter> {
    private static final String EXTRA_TRAINER_ID = "trainer_id";

    @InjectView(R.id.photo)
    ImageView mPhoto;
    @InjectView(R.id.post)
    TextView mPost;
    @InjectView(R.id.description)
    TextView mDescription;

    public static Bundle getIntentExtras(long trainerId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_TRAINER_ID, trainerId);
        return extras;
    }

    @Override
    protected TrainerDetailsPresenter createPresenter() {
        // Without the extra, the id falls back to 0.
        return new TrainerDetailsPresenter(getIntent().getLongExtra(EXTRA_TRAINER_ID, 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trainer_details, NavigationFragment.NavigationItem.NONE, false);
        // Loading starts once the layout has been passed to super.onCreate, because the result is
        // written into this layout's views.
        getPresenter().loadTrainer();
    }

    void onTrainerLoaded(Trainer trainer) {
        setTitle(trainer.getName());
        mPost.setText(trainer.getPost());
        mDescription.setText(trainer.getDescription());
        // A null or empty cover URL leaves the photo view as the layout set it. Otherwise the
        // placeholder shows until Picasso delivers the image.
        if (!TextUtils.isEmpty(trainer.getCoverPhotoUrl())) {
            Picasso.with(this).load(Uri.parse(trainer.getCoverPhotoUrl()))
                    .placeholder(R.drawable.ic_trainer_placeholder)
                    .into(mPhoto);
        }
    }
}
