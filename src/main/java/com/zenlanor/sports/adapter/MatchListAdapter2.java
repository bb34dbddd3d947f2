/*
 * Renders a list of Match2 entries, one row each, filling the score, two odds cells, a line cell,
 * the minute and the time according to the entry's type string. Each row is compared with the
 * entry at the next index, and cells are recoloured where counts or odds differ from it. Because
 * recycled rows keep earlier colours, every bind first resets the base colours and parity shading,
 * then applies the change highlights on top. setItems replaces the whole data set and redraws.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.a.Match2;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;

import java.util.List;

public final class MatchListAdapter2 extends ArrayAdapter<Match2> {
    /**
     * Used only when a new row is inflated, so changing it later does not affect rows that are
     * already being recycled.
     */
    public int layoutId;

    final class ViewHolder {
        public TextView minute;
        public TextView score;
        public TextView homeOdds;
        public TextView line;
        public TextView awayOdds;
        public TextView time;
    }

    public MatchListAdapter2(Context context, List<Match2> rows) {
        super(context, R.layout.cj, rows);
        layoutId = R.layout.cj;
    }

    /**
     * Exceptions are printed and swallowed; because clear runs first, a failure in addAll can
     * leave the adapter with fewer items than were passed in.
     */
    public final void setItems(List<Match2> items) {
        try {
            clear();
            addAll(items);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        Match2 next = null;
        // The last row has no following entry, so next stays null and that row gets no change
        // highlighting.
        if (pos < getCount() - 1) {
            next  = getItem(pos + 1);
        }
        Match2 match2 = getItem(pos);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            holder.minute = (TextView) convertView.findViewById(R.id.mx);
            holder.score = (TextView) convertView.findViewById(R.id.td);
            holder.homeOdds = (TextView) convertView.findViewById(R.id.te);
            holder.line = (TextView) convertView.findViewById(R.id.tf);
            holder.awayOdds = (TextView) convertView.findViewById(R.id.tg);
            holder.time = (TextView) convertView.findViewById(R.id.th);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All text colours are reset on every bind because the comparisons below may have
        // recoloured this recycled row for another position.
        int color = getContext().getResources().getColor(R.color.cu);
        holder.minute.setTextColor(color);
        holder.score.setTextColor(color);
        holder.homeOdds.setTextColor(color);
        holder.line.setTextColor(color);
        holder.awayOdds.setTextColor(color);
        holder.time.setTextColor(color);
        // Odd rows are shaded. The score and line cells get their own background because the
        // highlights below may override it, and it must be reset on reuse.
        if (pos % 2 == 1) {
            holder.score.setBackgroundColor(Color.parseColor("#ffebeeef"));
            holder.line.setBackgroundColor(Color.parseColor("#ffebeeef"));
        } else {
            holder.score.setBackgroundColor(Color.parseColor("white"));
            holder.line.setBackgroundColor(Color.parseColor("white"));
        }

        // The branch is chosen by the type string, which must be non-null. A type matching none of
        // these branches sets no cell text here.
        if (match2.type.equals("fulltime") || match2.type.equals("halftime")) {
            holder.score.setText(match2.homeGoals + ":" + match2.awayGoals);
            holder.homeOdds.setText(match2.homeWinOdds);
            holder.line.setText(match2.drawOdds);
            holder.awayOdds.setText(match2.awayWinOdds);
            holder.time.setText(match2.timeText);
        } else if (match2.type.equals("asian_handicap") || match2.type.equals("asian_handicap_half")) {
            holder.score.setText(match2.homeGoals + ":" + match2.awayGoals);
            holder.homeOdds.setText(match2.homeLineOdds);
            holder.line.setText(match2.line);
            holder.awayOdds.setText(match2.awayLineOdds);
            holder.time.setText(match2.timeText);
        } else if (match2.type.equals("goals") || match2.type.equals("goals_half")) {
            holder.score.setText(match2.homeGoals + ":" + match2.awayGoals);
            holder.homeOdds.setText(match2.homeLineOdds);
            holder.line.setText(match2.line);
            holder.awayOdds.setText(match2.awayLineOdds);
            holder.time.setText(match2.timeText);
        } else if (match2.type.equals("corners") || match2.type.equals("corners_half")) {
            holder.score.setText(match2.homeCorners + ":" + match2.awayCorners);
            holder.line.setText(match2.line);

            holder.time.setText(match2.timeText);

            if (UserSession.getInstance().isPremium()) {
                holder.homeOdds.setText(match2.homeLineOdds);
                holder.awayOdds.setText(match2.awayLineOdds);
            } else {
                holder.homeOdds.setText(MyApplication.getContext().getString(R.string.h5));
                holder.awayOdds.setText(MyApplication.getContext().getString(R.string.h5));
            }
        }
        // An empty label shows "-" for both minute and score, overriding the score set above.
        // "half" shows a string resource in colour d6. Any other label shows as a minute, so "67"
        // becomes "67 '".
        if (match2.label.isEmpty()) {
            holder.minute.setText("-");
            holder.score.setText("-");
        } else if (!match2.label.equals("half")) {
            holder.minute.setText(match2.label + " '");
            holder.minute.setTextColor(getContext().getResources().getColor(R.color.cu));
        } else {
            holder.minute.setText(MyApplication.getContext().getString(R.string.ej));
            holder.minute.setTextColor(getContext().getResources().getColor(R.color.d6));
        }
        if (next != null) {
            // The score is highlighted if any count exceeds the next entry's; for example, home
            // goals 2 against 1 below highlights it, even if the away goals are equal.
            if (match2.homeGoals > next.homeGoals || match2.awayGoals > next.awayGoals || match2.homeCorners > next.homeCorners || match2.awayCorners > next.awayCorners) {
                holder.score.setTextColor(getContext().getResources().getColor(R.color.dh));
                holder.score.setBackgroundColor(getContext().getResources().getColor(R.color.ct));
            }
            if (match2.type.equals("fulltime") || match2.type.equals("halftime")) {
                // For each odds cell, a larger value than the next entry's (per compareTo) turns
                // it d6 and a smaller one turns it bb. Equal values keep the base colour set
                // above.
                if (match2.homeWinOdds.compareTo(next.homeWinOdds) > 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.homeWinOdds.compareTo(next.homeWinOdds) < 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
                if (match2.drawOdds.compareTo(next.drawOdds) > 0) {
                    holder.line.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.drawOdds.compareTo(next.drawOdds) < 0) {
                    holder.line.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
                if (match2.awayWinOdds.compareTo(next.awayWinOdds) > 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.awayWinOdds.compareTo(next.awayWinOdds) < 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
            } else if (match2.type.equals("asian_handicap") || match2.type.equals("asian_handicap_half")) {
                if (match2.homeLineOdds.compareTo(next.homeLineOdds) > 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.homeLineOdds.compareTo(next.homeLineOdds) < 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
                // The line cell marks changes by background rather than text colour: cv when
                // compareLine is positive, cs when negative, and the parity shading when equal.
                if (match2.compareLine(next) > 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cv));
                } else if(match2.compareLine(next) < 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cs));
                }
                if (match2.awayLineOdds.compareTo(next.awayLineOdds) > 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.awayLineOdds.compareTo(next.awayLineOdds) < 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
            } else if (match2.type.equals("goals") || match2.type.equals("goals_half")) {
                if (match2.homeLineOdds.compareTo(next.homeLineOdds) > 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.homeLineOdds.compareTo(next.homeLineOdds) < 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
                if (match2.compareLine(next) > 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cv));
                } else if(match2.compareLine(next) < 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cs));
                }
                if (match2.awayLineOdds.compareTo(next.awayLineOdds) > 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.awayLineOdds.compareTo(next.awayLineOdds) < 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
            } else if (match2.type.equals("corners") || match2.type.equals("corners_half")) {
                if (match2.homeLineOdds.compareTo(next.homeLineOdds) > 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.homeLineOdds.compareTo(next.homeLineOdds) < 0) {
                    holder.homeOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
                if (match2.compareLine(next) > 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cv));
                } else if(match2.compareLine(next) < 0) {
                    holder.line.setBackgroundColor(getContext().getResources().getColor(R.color.cs));
                }
                if (match2.awayLineOdds.compareTo(next.awayLineOdds) > 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.d6));
                } else if (match2.awayLineOdds.compareTo(next.awayLineOdds) < 0) {
                    holder.awayOdds.setTextColor(getContext().getResources().getColor(R.color.bb));
                }
            }
        }

        // The whole row's parity background is set last, after the cells have received their own
        // backgrounds.
        if (pos%2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffebeeef"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("white"));
        }


        return convertView;
    }
}
