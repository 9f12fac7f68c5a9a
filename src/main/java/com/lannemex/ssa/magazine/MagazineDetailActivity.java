/*
 * Shows a list of magazine items as swipeable pages, one fragment per item, under a toolbar titled
 * with the issue's main title. The three static fields are the shared state: the activity reads
 * them in onCreate, the pager adapter builds and titles its pages from the list, and the fragments
 * read mainInfo to build audio file keys. The adapter picks a fragment subclass for each item by
 * its rowType, and each fragment fills its own layout from the item. The audio pages join
 * main_title and item title into one key to find a saved file through AppModelLocator, which
 * decides local or remote playback and whether the save button shows.
 */
package com.lannemex.ssa.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.AudioPlayerActivity;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.magazine.MagazineListItem;
import com.lannemex.ssa.model.magazine.MainInfo;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class MagazineDetailActivity extends BaseAppCompatActivity {

    /**
     * Issue header read by onCreate for the toolbar title and by the audio fragments for file
     * keys; when null, the title stays "Back" and the key building throws inside a caught try
     * block.
     */
    public static MainInfo mainInfo;
    /**
     * Backing list for the pager: index i is page i, and getCount treats a null list as zero
     * pages.
     */
    public static List<MagazineListItem> magazineListItems;
    /**
     * Item whose position field picks the page the pager opens on; when null the pager opens on
     * page 0.
     */
    public static MagazineListItem currentItem;

    /**
     * The {SectionsPagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    private PagerTitleStrip pagerTitleStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull cannot fail here because setSupportActionBar was just given the toolbar;
        // "Back" is the fallback title and is replaced below when mainInfo is present.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Back");
        if (mainInfo != null)
            getSupportActionBar().setTitle(mainInfo.main_title);
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Create the adapter that will return a fragment for each magazine item.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // The adapter must be attached before setCurrentItem, since the pager needs the page count
        // to move to a page.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        pagerTitleStrip = findViewById(R.id.pager_title_strip);
        // currentItem.position is used directly as a page index, so it is expected to match the
        // item's index in magazineListItems.
        if (currentItem != null)
            mViewPager.setCurrentItem(currentItem.position);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_magazine_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow just finishes this activity, returning to whatever is below it in the back
        // stack instead of building a parent screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner but not static, though it reads only the outer class's static fields; each page's
     * fragment comes from getMagFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public MagFragment getItem(int position) {
            // The pager only asks for positions below getCount, so a null list (count 0) never
            // reaches this get call.
            return getMagFragment(magazineListItems.get(position));
        }


        @Override
        public int getCount() {
            int count;
            // A null list throws on size(), which is caught and reported as 0 pages, so the pager
            // shows nothing and getItem and getPageTitle are not called.
            try {
                count = magazineListItems.size();
            } catch (NullPointerException ex) {
                count = 0;
                ex.printStackTrace();

            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The page title shown in the strip is the item's title; for example, an item titled
            // "Track 1" labels its page "Track 1".
            return magazineListItems.get(position).title;
        }

        /**
         * Maps each row type to its fragment class, passing the item through newInstance; any row
         * type not listed returns null.
         */
        public MagFragment getMagFragment(MagazineListItem item) {
            switch (item.rowType) {
                case CoachingCall:
                    return CoachingCallFragment.newInstance(item);
                case SubliminalAudio:
                    return SubliminalAudio.newInstance(item);
                case Bonus:
                    return Bonus.newInstance(item);
                case AcceleratorArticle:
                    return AcceleratorArticle.newInstance(item);
                case InspirationShow:
                    return InspirationShow.newInstance(item);
                case AskNatalie:
                    return AskNatalie.newInstance(item);
                case LoaTip:
                    return LOA.newInstance(item);
                default:
                    return null;
            }

        }
    }

    /**
     * Audio page: plays the item's subliminal track from a saved file if one exists, else
     * remotely, and offers to save it.
     */
    public static class SubliminalAudio extends MagFragment {

        public static SubliminalAudio newInstance(MagazineListItem item) {
            SubliminalAudio fragment = new SubliminalAudio();
            fragment.item = item;
            return fragment;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Retaining the instance keeps the item field across configuration changes, because
            // item is assigned directly and not passed in arguments. If the fragment is recreated
            // without the retained instance, MagFragment takes item from the saved state; the text
            // setters below still check it.
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_sub_audio, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_sub_audio_title);
            TextView tvSubBody = rootView.findViewById(R.id.tv_sub_audio_description);
            // If mainInfo is null, building the key throws, the exception is caught and the play
            // button is left without a click listener.
            try {
                // Example: main_title "Spring Issue" and title "Track 1" give the key "Spring
                // Issue-Track 1".
                String key = mainInfo.main_title + "-" + item.title;
                File fileByLocation = AppModelLocator.getInstance().getFileByLocation(key);
                Button btnSubAudioPlay = rootView.findViewById(R.id.button_sub_audio_play_audio);
                btnSubAudioPlay.setOnClickListener(v -> {
                    // fileByLocation is captured when the view is built; a null result means no
                    // saved copy, so playback falls back to the remote path in MagFragment.
                    if (fileByLocation == null)
                        playRemoteAudioByTitleAndName("Subliminal Audio", 1);
                    else {
                        // When a saved file was found, the lookup runs again at click time and its
                        // absolute path is handed to local playback.
                        File subAudio = AppModelLocator.getInstance().getFileByLocation(key);
                        playLocalAudio(subAudio.getAbsolutePath());
                    }
                });
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            Button btnSubAudioSave = rootView.findViewById(R.id.button_sub_audio_save_audio);
            btnSubAudioSave.setOnClickListener(v -> {
                // The save key is built the same way as the lookup key above. A saved file is then
                // found on the next lookup, and the save button is hidden.
                if (AppHelper.isValidURL(item.audio_file))
                    downloadAudio(item.audio_file, mainInfo.main_title + "-" + item.title);
                else
                    AppHelper.showToast("Invalid Audio URL!", getActivity());
            });
            // The save button shows only when no saved file exists for the key; INVISIBLE keeps
            // its space in the layout. If mainInfo is null this throws, is caught, and the
            // layout's default visibility stays.
            try {
                String key = mainInfo.main_title + "-" + item.title;
                File subAudio = AppModelLocator.getInstance().getFileByLocation(key);
                if (subAudio == null)
                    btnSubAudioSave.setVisibility(View.VISIBLE);
                else
                    btnSubAudioSave.setVisibility(View.INVISIBLE);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            // Texts are set only when present, so a missing item or field leaves the layout's
            // default text.
            if (item != null) {
                if (item.subtitle != null)
                    tvSubTitle.setText(item.subtitle);
                if (item.text != null)
                    tvSubBody.setText(item.text);
            }
            return rootView;
        }


    }

    /**
     * Bonus page: subtitle as plain text and a body given as HTML.
     */
    public static class Bonus extends MagFragment {
        public static Bonus newInstance(MagazineListItem item) {
            Bonus fragment = new Bonus();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_bonus, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_bonus_title);
            TextView tvSubBody = rootView.findViewById(R.id.tv_bonus_description);

            if (item != null) {
                if (item.subtitle != null)
                    tvSubTitle.setText(item.subtitle);
                // The body is rendered with Html.fromHtml in legacy mode, so tags in text_html
                // become styled text rather than showing as markup.
                if (item.text_html != null)
                    tvSubBody.setText(Html.fromHtml(item.text_html, Html.FROM_HTML_MODE_LEGACY));
            }

            return rootView;
        }
    }

    /**
     * Article page: subtitle and plain body text copied from the item.
     */
    public static class AcceleratorArticle extends MagFragment {
        public static AcceleratorArticle newInstance(MagazineListItem item) {
            AcceleratorArticle fragment = new AcceleratorArticle();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_a_article, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_article_title);
            TextView tvSubBody = rootView.findViewById(R.id.tv_article_description);

            if (item != null) {
                if (item.subtitle != null)
                    tvSubTitle.setText(item.subtitle);
                if (item.text != null)
                    tvSubBody.setText(item.text);
            }

            return rootView;
        }
    }

    /**
     * Show page: subtitle, body text and a button that plays the item's video.
     */
    public static class InspirationShow extends MagFragment {
        public static InspirationShow newInstance(MagazineListItem item) {
            InspirationShow fragment = new InspirationShow();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_i_show, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_i_show_title);
            TextView tvSubBody = rootView.findViewById(R.id.tv_i_show_description);
            Button videoPlayBtn = rootView.findViewById(R.id.button_i_show_play_video);
            // item.video is read at click time, and a null video makes the click do nothing.
            videoPlayBtn.setOnClickListener(v -> {
                if (item.video != null)
                    AppHelper.playMP4Video(item.video, requireActivity());
            });
            if (item != null) {
                if (item.subtitle != null)
                    tvSubTitle.setText(item.subtitle);
                if (item.text != null)
                    tvSubBody.setText(item.text);
            }

            return rootView;
        }
    }

    /**
     * Question-and-answer page: the question goes in the title view and the answer in the body
     * view.
     */
    public static class AskNatalie extends MagFragment {
        public static AskNatalie newInstance(MagazineListItem item) {
            AskNatalie fragment = new AskNatalie();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_ask_natalie, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_ask_nat_question);
            TextView tvSubBody = rootView.findViewById(R.id.tv_ask_nat_answer);

            if (item != null) {
                if (item.answer != null)
                    tvSubBody.setText(item.answer);
                if (item.question != null)
                    tvSubTitle.setText(item.question);
            }

            return rootView;
        }
    }

    /**
     * Tip page: the quote fills the title view and the tip fills the body view.
     */
    public static class LOA extends MagFragment {
        public static LOA newInstance(MagazineListItem item) {
            LOA fragment = new LOA();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_loa, null, false);
            TextView tvSubTitle = rootView.findViewById(R.id.tv_loa_quote);
            TextView tvSubBody = rootView.findViewById(R.id.tv_loa_tip);

            if (item != null) {
                if (item.quote != null)
                    tvSubTitle.setText(item.quote);
                if (item.tip != null)
                    tvSubBody.setText(item.tip);
            }

            return rootView;
        }
    }


    /**
     * Coaching-call page: fixed heading, guest subtitle, optional call details and guest photo,
     * plus play and save buttons for tele_audio_file.
     */
    public static class CoachingCallFragment extends MagFragment {
        /**
         * View references assigned in onCreateView and filled there from the item.
         */
        private TextView title;
        private TextView subTitle;
        private TextView callInfo;
        private ImageView imgGuestImage;

        public static CoachingCallFragment newInstance(MagazineListItem item) {
            CoachingCallFragment fragment = new CoachingCallFragment();
            fragment.item = item;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setRetainInstance(true);
            View rootView = inflater.inflate(R.layout.fragment_magazine_detail_coaching_call, null, false);
            title = rootView.findViewById(R.id.tv_coaching_call_title);
            subTitle = rootView.findViewById(R.id.tv_coaching_call_sub_title);
            callInfo = rootView.findViewById(R.id.tv_coaching_call_call_info);
            imgGuestImage = rootView.findViewById(R.id.img_coaching_call_guest_image);
            // The guest photo starts hidden and is shown only when a non-empty image URL is
            // present, so a missing photo leaves no empty frame.
            imgGuestImage.setVisibility(View.GONE);
            Button playAudioBtn = rootView.findViewById(R.id.button_coaching_call_play_audio);
            // Goes to this class's own playRemoteAudioByTitleAndName override below, which plays
            // tele_audio_file.
            playAudioBtn.setOnClickListener(v -> playRemoteAudioByTitleAndName("Coaching Call", 1));
            Button btnSaveAudio = rootView.findViewById(R.id.button_coaching_call_save_audio);

            // Saves under the same main_title + "-" + title key format used for lookups, but from
            // tele_audio_file; an invalid URL only shows a toast.
            btnSaveAudio.setOnClickListener(v -> {
                if (AppHelper.isValidURL(item.tele_audio_file))
                    downloadAudio(item.tele_audio_file, mainInfo.main_title + "-" + item.title);
                else
                    AppHelper.showToast("Invalid Audio URL", getActivity());
            });

            //--------set Texts----------------
            if (item != null) {
                // The heading is fixed text; the guest's name comes from the subtitle line below
                // it.
                title.setText("Coaching Call With");
                if (item.subtitle != null)
                    subTitle.setText(item.subtitle);
                // Call details are made visible only here, when the item has them.
                if (item.call_info != null) {
                    callInfo.setText(item.call_info);
                    callInfo.setVisibility(View.VISIBLE);
                }
                if (item.guestimage != null && !item.guestimage.isEmpty()) {
                    imgGuestImage.setVisibility(View.VISIBLE);
                    // Glide loads the image from the URL asynchronously and shows the progress
                    // animation drawable until it arrives.
                    Glide.with(requireActivity())
                            .load(item.guestimage)
                            .placeholder(R.drawable.progress_animation)
                            .into(imgGuestImage);
                }


            }
            return rootView;
        }

        /**
         * Adds nothing to the superclass callback; the page is fully set up in onCreateView.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

        }


        /**
         * Adds nothing to the saved bundle; the item is held through setRetainInstance in
         * onCreateView.
         */
        @Override
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
        }

        @Override
        public void playRemoteAudioByTitleAndName(String title, int audioActivity) {
            // With no audio URL the user gets a toast and no player is started.
            if (item.tele_audio_file == null) {
                AppHelper.showToast("Audio is not available", getActivity());
            } else {
                Bundle mData = new Bundle();
                mData.putString("page_title", title);
                mData.putString("audio_title", title);
                mData.putString("audio_source", item.tele_audio_file);
                mData.putInt("audio_activity", audioActivity);
                Intent nextScreen = new Intent(getActivity(), AudioPlayerActivity.class);
                // With FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TASK, any existing task for
                // the player is cleared and the player starts as the root of a new task.
                nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                nextScreen.putExtras(mData);
                startActivity(nextScreen);
            }
        }

    }
}
