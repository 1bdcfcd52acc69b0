/*
 * Lists past attendance-guess entries, one row per AttendanceData, each showing both teams, the
 * date, the venue, the user's guess, the actual attendance and the winner with their guess. A row
 * whose match id equals currentMatchId hides the result parts. When showButton is set, that row
 * also shows a button that opens GuessTheAttendanceFragment through the given FragmentManager.
 * onBindViewHolder fills every row from scratch and resets visibilities each time, because views
 * are reused.
 */
package com.ixvorix.stvv.rest.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.fragments.GuessTheAttendanceFragment;
import com.ixvorix.stvv.rest.bean.AttendanceData;
import com.ixvorix.stvv.utils.FormatUtils;

import java.util.Date;
import java.util.List;

public class GuessTheAttendanceHistoryAdapter extends RecyclerView.Adapter<GuessTheAttendanceHistoryAdapter.GuessTheAttendanceHistoryViewHolder> {
    /**
     * Rows are read from this list by reference; getItemCount and every bind go through it.
     */
    Context mContext;
    List<AttendanceData> guessTheAttendanceHistoryItems;
    FragmentManager fragmentManager;
    /**
     * showButton matters only for the row matching currentMatchId; a null or empty id matches no
     * row.
     */
    boolean showButton = false;
    String currentMatchId = "";

    public GuessTheAttendanceHistoryAdapter(Context mContext,
                                            List<AttendanceData> guessTheAttendanceHistoryItems,
                                            FragmentManager fragmentManager,
                                            boolean showButton,
                                            String currentMatchId) {
        this.mContext = mContext;
        this.guessTheAttendanceHistoryItems = guessTheAttendanceHistoryItems;
        this.fragmentManager = fragmentManager;
        this.showButton = showButton;
        this.currentMatchId = currentMatchId;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return guessTheAttendanceHistoryItems.size();
    }

    @Override
    public GuessTheAttendanceHistoryViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // Inflated against the container for its layout params but not attached, since
        // RecyclerView attaches it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guess_the_attendance_history, container, false);
        return new GuessTheAttendanceHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuessTheAttendanceHistoryViewHolder viewHolder, int position) {

        // Logos follow the same rule as the games list. A load error shows the cup image for
        // "KNVB" games and the tournament image otherwise. With no URL, only "KNVB" games get an
        // image; the reused row's earlier logos are cleared first.
        int logoSize = mContext.getResources().getDimensionPixelSize(R.dimen.gta_logo_size);
        Glide.with(mContext).clear(viewHolder.ivMatchHomeLogo);
        Glide.with(mContext).clear(viewHolder.ivMatchAwayLogo);
        // Unlike the plain loads in the games list, these loads cross-fade the image in. A logo
        // URL counts as present only when it is non-null and non-empty.
        if (guessTheAttendanceHistoryItems.get(position).getMatch().getHomeLogo() != null && guessTheAttendanceHistoryItems.get(position).getMatch().getHomeLogo().length() > 0) {
            Glide.with(mContext)
                    .load(guessTheAttendanceHistoryItems.get(position).getMatch().getHomeLogo())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(guessTheAttendanceHistoryItems.get(position).getMatch().getGameType() != null &&
                            guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().contains("KNVB") ?
                            R.drawable.logo_cup_large : R.drawable.logo_tournament)
                    .apply(new RequestOptions().override(logoSize, logoSize))
                    .centerInside()
                    .into(viewHolder.ivMatchHomeLogo);
        } else if (guessTheAttendanceHistoryItems.get(position).getMatch().getGameType() != null) {
            // A type of "null" in any letter case counts as no type, so nothing is loaded and the
            // cleared view stays empty.
            if (!guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().equalsIgnoreCase("null")) {
                if (guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().contains("KNVB")) {
                    Glide.with(mContext)
                            .load(R.drawable.logo_cup_large)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().override(logoSize, logoSize))
                            .centerInside()
                            .into(viewHolder.ivMatchHomeLogo);
                }
            }
        }

        if (guessTheAttendanceHistoryItems.get(position).getMatch().getGuestLogo() != null && guessTheAttendanceHistoryItems.get(position).getMatch().getGuestLogo().length() > 0) {
            Glide.with(mContext)
                    .load(guessTheAttendanceHistoryItems.get(position).getMatch().getGuestLogo())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(guessTheAttendanceHistoryItems.get(position).getMatch().getGameType() != null &&
                            guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().contains("KNVB") ?
                            R.drawable.logo_cup_large : R.drawable.logo_tournament)
                    .apply(new RequestOptions().override(logoSize, logoSize))
                    .centerInside()
                    .into(viewHolder.ivMatchAwayLogo);
        } else if (guessTheAttendanceHistoryItems.get(position).getMatch().getGameType() != null) {
            if (!guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().equalsIgnoreCase("null")) {
                if (guessTheAttendanceHistoryItems.get(position).getMatch().getGameType().contains("KNVB")) {
                    Glide.with(mContext)
                            .load(R.drawable.logo_cup_large)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().override(logoSize, logoSize))
                            .centerInside()
                            .into(viewHolder.ivMatchAwayLogo);
                }
            }
        }
        // Short team names are used here, not the full names.
        viewHolder.tvMatchHomeTeam.setText(guessTheAttendanceHistoryItems.get(position).getMatch().getHomeTeamShort());
        viewHolder.tvMatchAwayTeam.setText(guessTheAttendanceHistoryItems.get(position).getMatch().getGuestTeamShort());

        // Unixtime is parsed as a long with no fallback, so a null or non-numeric value throws out
        // of this bind. FormatUtils turns it into a Date, which is then formatted in the device's
        // localized date-time pattern.
        Date matchDate = FormatUtils.getLocalizedDatetime(Long.parseLong(guessTheAttendanceHistoryItems.get(position).getMatch().getUnixtime()));
        viewHolder.tvMatchDate.setText(FormatUtils.getDate(matchDate, FormatUtils.getLocalizedDateTimeFormat(mContext)));
        viewHolder.tvMatchVenue.setText(guessTheAttendanceHistoryItems.get(position).getMatch().getVenue());

        // Null or empty values show "-". Winner name and winner guess get a leading space, so a
        // guess "12000" shows " 12000" and a missing one shows " -".
        viewHolder.tvGuessAttendance.setText(guessTheAttendanceHistoryItems.get(position).getAttendance_guess() != null && !"".equals(guessTheAttendanceHistoryItems.get(position).getAttendance_guess()) ? guessTheAttendanceHistoryItems.get(position).getAttendance_guess() : "-");
        viewHolder.tvAttendance.setText(guessTheAttendanceHistoryItems.get(position).getStatus().getAttendance() != null && !"".equals(guessTheAttendanceHistoryItems.get(position).getStatus().getAttendance()) ? guessTheAttendanceHistoryItems.get(position).getStatus().getAttendance() : "-");
        viewHolder.tvWinnerName.setText(guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_name() != null && !"".equals(guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_name()) ? " " + guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_name() : " -");
        viewHolder.tvWinnerGuess.setText(guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_guess() != null && !"".equals(guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_guess()) ? " " + guessTheAttendanceHistoryItems.get(position).getStatus().getWinner_guess() : " -");


        // Rows are reused, so every row starts from the default visibilities. For the match
        // currently open for guessing, the actual attendance and the winner block are hidden.
        viewHolder.tvAttendance.setVisibility(View.VISIBLE);
        viewHolder.tvAttendanceText.setVisibility(View.VISIBLE);
        viewHolder.llWinner.setVisibility(View.VISIBLE);
        // The button starts hidden, so a reused row that showed it for the current match does not
        // keep it.
        viewHolder.btnGuessTheAttendance.setVisibility(View.GONE);
        if (currentMatchId != null && !"".equals(currentMatchId)) {
            // Ids are compared as strings with equals, so "15" and "015" do not match.
            if (currentMatchId.equals(guessTheAttendanceHistoryItems.get(position).getMatch().getId())) {
                viewHolder.tvAttendance.setVisibility(View.GONE);
                viewHolder.tvAttendanceText.setVisibility(View.GONE);
                viewHolder.llWinner.setVisibility(View.GONE);
                // The listener is set only here. All other rows keep the button GONE, so a
                // listener left on a reused view cannot be reached.
                if (showButton) {
                    viewHolder.btnGuessTheAttendance.setVisibility(View.VISIBLE);
                    viewHolder.btnGuessTheAttendance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                GuessTheAttendanceFragment guessTheAttendanceFragment = new GuessTheAttendanceFragment();

                                // Opens the guess screen in the container with
                                // "guesstheattendance" on the back stack; commitAllowingStateLoss
                                // commits even after state is saved, and any exception is only
                                // logged.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.container, guessTheAttendanceFragment, "guesstheattendance")
                                        .addToBackStack("guesstheattendance")
                                        .commitAllowingStateLoss();
                            } catch (Exception ex) {
                                Log.e("SC_FOR", "GuessTheAttendanceHistoryAdapter: " + ex.getMessage());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the base class.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inner holder that looks up each row view once with findViewById, so later binds reuse the
     * references.
     */
    public class GuessTheAttendanceHistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView ivMatchHomeLogo;
        ImageView ivMatchAwayLogo;
        TextView tvMatchHomeTeam;
        TextView tvMatchAwayTeam;
        TextView tvMatchDate;
        TextView tvMatchVenue;
        TextView tvAttendanceText;
        TextView tvAttendance;
        TextView tvGuessAttendance;
        TextView tvWinnerName;
        TextView tvWinnerGuess;
        LinearLayout llWinner;
        Button btnGuessTheAttendance;

        GuessTheAttendanceHistoryViewHolder(View view) {
            super(view);
            ivMatchHomeLogo = view.findViewById(R.id.ivMatchHomeLogo);
            ivMatchAwayLogo = view.findViewById(R.id.ivMatchAwayLogo);
            tvMatchHomeTeam = view.findViewById(R.id.tvMatchHomeTeam);
            tvMatchAwayTeam = view.findViewById(R.id.tvMatchAwayTeam);
            tvMatchDate = view.findViewById(R.id.tvMatchDate);
            tvMatchVenue = view.findViewById(R.id.tvMatchVenue);
            tvAttendanceText = view.findViewById(R.id.tvAttendanceText);
            tvAttendance = view.findViewById(R.id.tvAttendance);
            tvGuessAttendance = view.findViewById(R.id.tvGuessAttendance);
            tvWinnerName = view.findViewById(R.id.tvWinnerName);
            tvWinnerGuess = view.findViewById(R.id.tvWinnerGuess);
            llWinner = view.findViewById(R.id.llWinner);
            btnGuessTheAttendance = view.findViewById(R.id.btnGuessTheAttendance);
        }
    }
}
