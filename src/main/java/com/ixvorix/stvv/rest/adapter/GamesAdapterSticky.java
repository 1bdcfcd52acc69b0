/*
 * Shows a schedule of games in sections built on the sticky-headers SectioningAdapter, with a
 * month header and one row per game for each group. Binding fills a row from its ScheduleData and
 * stores "section;item" in the date view's tag. The row click listener parses that tag to find the
 * game again and opens MatchCenterFragment, while the ticket button carries the match id to open
 * ShoppingFragment. Header and row heights are read after the first binds through posted
 * Runnables, and once both are non-zero they go to GamesFragment.scrollToLastMatch.
 */
package com.ixvorix.stvv.rest.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.fragments.GamesFragment;
import com.ixvorix.stvv.fragments.MatchCenterFragment;
import com.ixvorix.stvv.fragments.ShoppingFragment;
import com.ixvorix.stvv.rest.bean.GamesGrupaBean;
import com.ixvorix.stvv.rest.bean.ScheduleData;
import com.ixvorix.stvv.utils.FormatUtils;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;

import java.util.ArrayList;

import org.zakariya.stickyheaders.SectioningAdapter;

public class GamesAdapterSticky extends SectioningAdapter {

    /**
     * Groups shown as sections, kept by reference, so every count and bind reads the caller's
     * list; each group's getGames() list gives that section's rows.
     */
    private ArrayList<GamesGrupaBean> datas;
    /**
     * Game most recently bound; each onBindItemViewHolder call overwrites it, so it holds no
     * per-row state.
     */
    private ScheduleData match;

    private FragmentActivity mActivity;
    private Context mContext;
    private GamesFragment gamesFragment;

    /**
     * Bound to the looper of the thread that builds the adapter, normally the main thread, so
     * posted Runnables run after the current layout pass, when views have measured sizes.
     */
    final Handler myHandler = new Handler();
    /**
     * Measured header and row heights in pixels; 0 means not measured yet, and both must be
     * non-zero before scrollToLastMatch is called.
     */
    public int sectionHeight = 0;
    public int itemHeight = 0;

    public GamesAdapterSticky(FragmentActivity activity, Context context, ArrayList<GamesGrupaBean> list, GamesFragment gamesFragment) {
        this.mActivity = activity;
        this.mContext = context;
        this.datas = list;
        this.gamesFragment = gamesFragment;
    }

    /**
     * One section per group in datas; an empty list gives no sections.
     */
    public int getNumberOfSections() {
        return datas.size();
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return datas.get(sectionIndex).getGames().size();
    }

    /**
     * Every section gets a month header and none gets a footer.
     */
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Each row's click listener finds its game at click time from the tag, not from an index
     * captured here, so a reused view opens the game it currently shows.
     */
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                TextView tvResultDate = itemView.findViewById(R.id.tvResultDate);
                if (tvResultDate != null) {
                    // The tag is set in onBindItemViewHolder as "section;item"; a row with no tag
                    // does nothing on click.
                    if (tvResultDate.getTag() != null) {
                        String tag = tvResultDate.getTag().toString();
                        if (tag != null && tag.trim().length() > 0) {
                            try {
                                MatchCenterFragment matchCenterFragment = new MatchCenterFragment();
                                // For tag "2;5" the game is datas.get(2).getGames().get(5). A tag
                                // without ';', with non-numeric parts or with out-of-range indexes
                                // throws, and the catch below only logs it.
                                Integer sectionIndex = Integer.parseInt(tag.split(";")[0]);
                                Integer itemIndex = Integer.parseInt(tag.split(";")[1]);
                                matchCenterFragment.setMatch(datas.get(sectionIndex).getGames().get(itemIndex));
                                // The match screen opens as not live and replaces the container
                                // content, with "match" on the back stack so Back returns to the
                                // list; commitAllowingStateLoss lets the commit go through even
                                // after the activity has saved its state.
                                matchCenterFragment.setLiveMatch(false);
                                ((AppCompatActivity) mActivity).getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, matchCenterFragment, "match")
                                        .addToBackStack("match")
                                        .commitAllowingStateLoss();
                            } catch (Exception ex) {
                                Log.e("SC_FOR", "GamesAdapterSticky.onClick: " + ex.getMessage());
                            }
                        }
                    }
                }
            }
        });

        // A freshly inflated, unmeasured view reports 0 here, so itemHeight stays 0 and the first
        // bind still schedules a real measurement.
        itemHeight = itemView.getMeasuredHeight();
        return new GameViewHolder(itemView, mActivity);
    }

    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_games_group, parent, false);
        return new GamesHeaderViewHolder(v);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a bare full-width View with wrap-content height.
        final View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        // Only the row filling depends on match being non-null; the height measurement at the end
        // runs for every bind.
        match = datas.get(sectionIndex).getGames().get(itemIndex);
        if (match != null) {
            final GameViewHolder gameViewHolder = (GameViewHolder) viewHolder;

            // Any score other than the empty string, null included, counts as a played game with
            // results.
            boolean isResult = !"".equals(match.getScore());

            // A game type of "null" in any letter case is treated as missing. Types containing the
            // league name or "KNVB" show an icon in place of the text, and any other type is shown
            // as text.
            if (match != null && match.getGameType() != null && !match.getGameType().equalsIgnoreCase("null")) {
                if (match.getGameType().contains(StadiaSettings.LEAGUE_NAME)) {
                    gameViewHolder.ivTournament.setVisibility(View.VISIBLE);
                    gameViewHolder.ivTournament.setImageResource(R.drawable.logo_tournament);
                    gameViewHolder.tvTournament.setText("");
                    gameViewHolder.tvTournament.setVisibility(View.GONE);
                } else if (match.getGameType().contains("KNVB")) {
                    gameViewHolder.ivTournament.setVisibility(View.VISIBLE);
                    gameViewHolder.ivTournament.setImageResource(R.drawable.logo_cup);
                    gameViewHolder.tvTournament.setText("");
                    gameViewHolder.tvTournament.setVisibility(View.GONE);
                } else {
                    gameViewHolder.ivTournament.setVisibility(View.GONE);
                    gameViewHolder.tvTournament.setVisibility(View.VISIBLE);
                    gameViewHolder.tvTournament.setText(match.getGameType());
                }
            } else {
                gameViewHolder.tvTournament.setText("");
                gameViewHolder.ivTournament.setVisibility(View.GONE);
            }


            gameViewHolder.tvResultHomeTeam.setText(match.getHomeName());
            gameViewHolder.tvResultAwayTeam.setText(match.getGuestName());

            // Results show half-time as "(h-a)" and full time as "h-a", for example "(1-0)" and
            // "2-1"; unplayed games hide half-time and show " - ".
            if (isResult) {
                gameViewHolder.tvResultScoreHT.setVisibility(View.VISIBLE);
                gameViewHolder.tvResultScoreHT.setText(
                        "("
                                + match.getHt_score_home()
                                + "-" + match.getHt_score_away()
                                + ")"
                );
                gameViewHolder.tvResultScoreFT.setText(
                        match.getFt_score_home()
                                + "-" + match.getFt_score_away()
                );
            } else {
                gameViewHolder.tvResultScoreHT.setVisibility(View.GONE);
                gameViewHolder.tvResultScoreHT.setText("");
                gameViewHolder.tvResultScoreFT.setText(" - ");
            }

            // A null, empty or "0" unixtime uses the raw date text with " 00:00" removed. Any
            // other value is in seconds and is multiplied by 1000 to get milliseconds, so 90
            // becomes 90000, then formatted in the device's localized date-time pattern.
            if (match.getUnixtime() == null || "".equals(match.getUnixtime()) || "0".equals(match.getUnixtime())) {
                gameViewHolder.tvResultDate.setText(match.getDateTime().replace(" 00:00", ""));
            } else {
                try {
                    gameViewHolder.tvResultDate.setText(FormatUtils.getDateLocal(Long.parseLong(match.getUnixtime()) * 1000, FormatUtils.getLocalizedDateTimeFormat(mContext)));
                } catch (Exception ex) {
                    // fall back to the raw date/time text
                    gameViewHolder.tvResultDate.setText(match.getDateTime().replace(" 00:00", ""));
                }
            }

            gameViewHolder.tvResultVenue.setText(match.getVenue() + ", " + match.getVenue_city());

            // A logo URL that fails to load shows the cup image for "KNVB" games and the
            // tournament image otherwise. With no URL, only "KNVB" games get an image here; other
            // types show none, as the reused row's earlier logos are cleared first.
            int logoSize = mContext.getResources().getDimensionPixelSize(R.dimen.schedule_logo_size);
            Glide.with(mContext).clear(gameViewHolder.ivResultHomeLogo);
            Glide.with(mContext).clear(gameViewHolder.ivResultAwayLogo);
            if (match.getHomeLogo() != null && match.getHomeLogo().length() > 0) {
                Glide.with(mContext)
                        .load(match.getHomeLogo())
                        .error((match.getGameType() != null) && match.getGameType().contains("KNVB") ? R.drawable.logo_cup_large : R.drawable.logo_tournament)
                        .apply(new RequestOptions().override(logoSize, logoSize))
                        .centerInside()
                        .into(gameViewHolder.ivResultHomeLogo);
            } else if (match.getGameType() != null) {
                if (!match.getGameType().equalsIgnoreCase("null")) {
                    if (match.getGameType().contains("KNVB")) {
                        Glide.with(mContext)
                                .load(R.drawable.logo_cup_large)
                                .apply(new RequestOptions().override(logoSize, logoSize))
                                .centerInside()
                                .into(gameViewHolder.ivResultHomeLogo);
                    }
                }
            }

            if (match.getGuestLogo() != null && match.getGuestLogo().length() > 0) {
                Glide.with(mContext)
                        .load(match.getGuestLogo())
                        .error((match.getGameType() != null) && match.getGameType().contains("KNVB") ? R.drawable.logo_cup_large : R.drawable.logo_tournament)
                        .apply(new RequestOptions().override(logoSize, logoSize))
                        .centerInside()
                        .into(gameViewHolder.ivResultAwayLogo);
            } else if (match.getGameType() != null) {
                if (!match.getGameType().equalsIgnoreCase("null")) {
                    if (match.getGameType().contains("KNVB")) {
                        Glide.with(mContext)
                                .load(R.drawable.logo_cup_large)
                                .apply(new RequestOptions().override(logoSize, logoSize))
                                .centerInside()
                                .into(gameViewHolder.ivResultAwayLogo);
                    }
                }
            }
            // Set on every bind so the row click listener resolves this row's current position.
            // tvMatchCenter gets the same tag only for results and null otherwise, so a reused row
            // keeps no old position.
            gameViewHolder.tvResultDate.setTag(sectionIndex + ";" + itemIndex);

            if (isResult) {
                gameViewHolder.tvMatchCenter.setTag(sectionIndex + ";" + itemIndex);
                gameViewHolder.tvMatchCenter.setVisibility(View.VISIBLE);
            } else {
                gameViewHolder.tvMatchCenter.setTag(null);
                gameViewHolder.tvMatchCenter.setVisibility(View.GONE);
            }

            // The ticket button carries the match id in its tag for GameViewHolder.onClick. When
            // no tickets are on sale it is hidden and its tag is cleared.
            if (match.isTicketingAvailable()) {
                gameViewHolder.btnBuyTickets.setVisibility(View.VISIBLE);
                gameViewHolder.btnBuyTickets.setTag(match.getMatchId());
            } else {
                gameViewHolder.btnBuyTickets.setVisibility(View.GONE);
                gameViewHolder.btnBuyTickets.setTag(null);
                // For an unplayed game without tickets, the half-time view hidden earlier in this
                // bind is made visible again with empty text.
                if (!isResult) {
                    gameViewHolder.tvResultScoreHT.setVisibility(View.VISIBLE);
                    gameViewHolder.tvResultScoreHT.setText("");
                }
            }
        }

        // Measurement is posted because the row has no size while it is being bound. Whichever of
        // this Runnable or the header's Runnable runs once both heights are known calls
        // scrollToLastMatch.
        if (itemHeight == 0) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = viewHolder.itemView.getMeasuredHeight();
                    if (itemHeight != 0 && sectionHeight != 0) {
                        gamesFragment.scrollToLastMatch(sectionHeight, itemHeight);
                    }
                }
            });
        }
    }

    /**
     * Sets the header text to the group's month and, like item binding, posts a measurement while
     * sectionHeight is still 0.
     */
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        ((GamesHeaderViewHolder) viewHolder).grupa.setText(datas.get(sectionIndex).getMonth());
        if (sectionHeight == 0) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    sectionHeight = viewHolder.itemView.getMeasuredHeight();
                    if (itemHeight != 0 && sectionHeight != 0) {
                        gamesFragment.scrollToLastMatch(sectionHeight, itemHeight);
                    }
                }
            });
        }
    }


    /**
     * Header row whose single text view is bound by ButterKnife.
     */
    public static class GamesHeaderViewHolder extends HeaderViewHolder {
        @BindView(R.id.tvGamesGroup)
        TextView grupa;

        public GamesHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the row's views bound by ButterKnife and handles the ticket button itself; the adapter
     * sets the row-wide click.
     */
    public static class GameViewHolder extends ItemViewHolder implements View.OnClickListener {
        @BindView(R.id.tvTournament)
        TextView tvTournament;
        @BindView(R.id.ivTournament)
        ImageView ivTournament;

        @BindView(R.id.ivResultHomeLogo)
        ImageView ivResultHomeLogo;
        @BindView(R.id.tvResultHomeTeam)
        TextView tvResultHomeTeam;
        @BindView(R.id.tvResultAwayTeam)
        TextView tvResultAwayTeam;
        @BindView(R.id.ivResultAwayLogo)
        ImageView ivResultAwayLogo;
        @BindView(R.id.tvResultDate)
        TextView tvResultDate;

        @BindView(R.id.tvResultVenue)
        TextView tvResultVenue;

        @BindView(R.id.tvResultScoreHT)
        TextView tvResultScoreHT;
        @BindView(R.id.tvResultScoreFT)
        TextView tvResultScoreFT;
        @BindView(R.id.tvMatchCenter)
        TextView tvMatchCenter;

        @BindView(R.id.btnBuyTickets)
        Button btnBuyTickets;

        private FragmentActivity mActivity;

        public GameViewHolder(View itemView, FragmentActivity activity) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mActivity = activity;
            // Only the ticket button uses this holder as its listener, which is why onClick checks
            // for that id.
            btnBuyTickets.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == btnBuyTickets.getId()) {
                // A null tag means the bound game has no tickets, so nothing happens.
                if (v.getTag() != null) {
                    String matchId = v.getTag().toString();
                    try {
                        // Stores 1 in the shared static StadiaCacheMain field before opening the
                        // shopping screen, which receives the match id under
                        // MatchCenterFragment.MATCH_ID_KEY.
                        StadiaCacheMain.shopAndTicketSaleFragmentFrom = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString(MatchCenterFragment.MATCH_ID_KEY, matchId);
                        Fragment shoppingFragment = new ShoppingFragment();
                        shoppingFragment.setArguments(bundle);
                        // Replaces the container content with "shopping" on the back stack; any
                        // exception is only logged.
                        mActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, shoppingFragment, "shopping")
                                .addToBackStack("shopping")
                                .commitAllowingStateLoss();
                    } catch (Exception ex) {
                        Log.e("SC_FOR", "HomeFragment: " + ex.getMessage());
                    }
                }
            }
        }
    }
}
