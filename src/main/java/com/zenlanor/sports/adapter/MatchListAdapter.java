/*
 * Builds a football match list with two row kinds: match rows and a row with a button that opens
 * ExtraActivity. getItemViewType maps each Match's rowType to one of the two kinds so ListView
 * recycles each kind separately. For a match row, getView shows the league header only when the
 * league changes from the previous item. It then binds scores, cards, badges and remarks, and
 * picks one of three layouts from getStatus(), where states 1 and 2 also redraw the progress
 * timeline through drawTimeline. Each kind caches its child views in its own holder class stored
 * in the row's tag.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.account.ExtraActivity;
import com.zenlanor.sports.account.MatchListActivity;
import com.zenlanor.sports.a.MatchEvent;
import com.zenlanor.sports.totalscore.R;

import java.util.List;

public final class MatchListAdapter extends ArrayAdapter<Match> {

	public MatchListAdapter(Context context, List<Match> items) {
		super(context, R.layout.bv, items);
	}

	/**
	 * rowType 51 becomes view type 1 (button row); rowType 1 and every other value become type 0
	 * (match row).
	 */
	@Override
	public final int getItemViewType(int position) {
		Match m = getItem(position);
		if (m.rowType == 1) {
			return 0;
		} else if (m.rowType == 51) {
			return 1;
		}
		return 0;
	}

	@Override
	public final int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return, so that each view type gets
		// its own recycle pool.
		return 2;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		int itemType = this.getItemViewType(position);
		final Match item = getItem(position);
		if (itemType == 0) {
			// The previous item may itself be a button row; only its league string is compared.
			Match previousItem = null;
			if (position > 0) {
				previousItem = getItem(position - 1);
			}

			boolean sameGroup = previousItem != null && item.league
					.equals(previousItem.league);

			MatchViewHolder holder;
			// Views are looked up and the click listener is attached only once per inflated row;
			// later binds reuse this holder.
			if (convertView == null) {
				holder = new MatchViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.bv, null);
				holder.leagueName = (TextView) convertView
						.findViewById(R.id.r7);
				holder.clickArea = (ViewGroup) convertView.findViewById(R.id.r5);
				holder.homeTeam = (TextView) convertView
						.findViewById(R.id.rj);
				holder.awayTeam = (TextView) convertView
						.findViewById(R.id.rm);
				holder.homeGoals = (TextView) convertView
						.findViewById(R.id.rd);
				holder.awayGoals = (TextView) convertView
						.findViewById(R.id.re);
				holder.homeCorners = (TextView) convertView
						.findViewById(R.id.ef);
				holder.awayCorners = (TextView) convertView
						.findViewById(R.id.ek);
				holder.homeYellowCards = (TextView) convertView
						.findViewById(R.id.ec);
				holder.awayYellowCards = (TextView) convertView
						.findViewById(R.id.en);
				holder.homeRedCards = (TextView) convertView
						.findViewById(R.id.ed);
				holder.awayRedCards = (TextView) convertView
						.findViewById(R.id.el);

				holder.statusText = (TextView) convertView
						.findViewById(R.id.r_);
				holder.matchTime = (TextView) convertView
						.findViewById(R.id.eg);

				holder.summary = (TextView) convertView
						.findViewById(R.id.rk);
				holder.timelineLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl);
				holder.favoriteIcon = (ImageView) convertView
						.findViewById(R.id.ri);
				// The status colour is set once here because no bind step changes it.
				holder.statusText.setTextColor(getContext().getResources()
						.getColor(R.color.ac));
				holder.remarksRow = (LinearLayout) convertView
						.findViewById(R.id.rv);
				holder.remarksText = (TextView) convertView
						.findViewById(R.id.rw);
				holder.rowB = (ViewGroup) convertView.findViewById(R.id.rc);
				holder.rowC = (ViewGroup) convertView.findViewById(R.id.rg);
				holder.rowA = (ViewGroup) convertView.findViewById(R.id.r8);
				holder.dividerA = convertView.findViewById(R.id.ra);
				holder.dividerB = convertView.findViewById(R.id.rb);
				holder.dividerC = convertView.findViewById(R.id.rf);
				holder.dividerD = convertView.findViewById(R.id.rh);
				holder.flagIcon = (ImageView) convertView.findViewById(R.id.r6);

				holder.detailRow = (LinearLayout) convertView.findViewById(R.id.rn);
				holder.refereeText = (TextView) convertView.findViewById(R.id.ro);
				holder.guideBadge = (TextView) convertView.findViewById(R.id.rp);
				holder.coverageBadge = (TextView) convertView.findViewById(R.id.rq);
				holder.clipBadge = (TextView) convertView.findViewById(R.id.rr);
				holder.goals15Badge = (TextView) convertView.findViewById(R.id.rs);
				holder.resultText = (TextView) convertView.findViewById(R.id.rt);
				holder.previewBadge = (TextView) convertView.findViewById(R.id.ru);

				// The listener is attached once per view, but the view is later rebound to other
				// matches, so it reads the league id and name back from the header's tag and text
				// instead of capturing item.
				holder.clickArea.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						TextView leagueName = (TextView) view
								.findViewById(R.id.r7);
						String leagueId = (String) leagueName
								.getTag(R.id.l);
						String leagueNameText = leagueName.getText()
								.toString();
						// Nothing is launched unless the header has been bound with a league id.
						if (leagueId != null && leagueNameText != null) {
							Intent intent = new Intent(getContext(),
									MatchListActivity.class);
							intent.putExtra("id", leagueId);
							intent.putExtra("name", leagueNameText);
							getContext().startActivity(intent);
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (MatchViewHolder) convertView.getTag();
			}

			holder.leagueName.setText(item.league);
			// Stored on every bind so the click listener above always sees the current row's
			// league.
			holder.leagueName.setTag(R.id.l,
					String.valueOf(item.leagueId));
			
			// The header and flag appear only at the start of a league group; the flag drawable is
			// looked up by the name "counat" plus the country id, and getIdentifier returns 0 when
			// no such drawable exists, which selects the R.drawable.br fallback.
			if (!sameGroup) {
				holder.clickArea.setVisibility(View.VISIBLE);
				// get flag image
				String code = "counat" + String.valueOf(item.countryId);
				int imageId = getContext().getResources().getIdentifier(code,
						"drawable", getContext().getPackageName());
				if (imageId != 0)
					holder.flagIcon.setImageResource(imageId);
				else
					holder.flagIcon.setImageResource(R.drawable.br);
			}
                        else
                        {
                            holder.clickArea.setVisibility(View.GONE);
                        }
			// Long team names are cut to 15 characters plus "..." by truncate.
			holder.homeTeam.setText(truncate(item.homeName));
			holder.awayTeam.setText(truncate(item.awayName));
			holder.homeGoals.setText(item.homeGoals);
			holder.awayGoals.setText(item.awayGoals);
			holder.homeCorners.setText(item.homeCorners);
			holder.awayCorners.setText(item.awayCorners);

			// Each card count is shown only when Match.hasValue accepts it; both branches set
			// visibility because a recycled view keeps its old state.
			if (Match.hasValue(item.homeYellowCards)) {
				holder.homeYellowCards.setVisibility(View.VISIBLE);
				holder.homeYellowCards.setText(item.homeYellowCards);
			} else {
				holder.homeYellowCards.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.awayYellowCards)) {
				holder.awayYellowCards.setVisibility(View.VISIBLE);
				holder.awayYellowCards.setText(item.awayYellowCards);
			} else {
				holder.awayYellowCards.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.homeRedCards)) {
				holder.homeRedCards.setVisibility(View.VISIBLE);
				holder.homeRedCards.setText(item.homeRedCards);
			} else {
				holder.homeRedCards.setVisibility(View.GONE);
			}
			if (Match.hasValue(item.awayRedCards)) {
				holder.awayRedCards.setVisibility(View.VISIBLE);
				holder.awayRedCards.setText(item.awayRedCards);
			} else {
				holder.awayRedCards.setVisibility(View.GONE);
			}

			holder.matchTime.setText(item.formatStartTime());

			// The icon is set even when hidden, so both states leave a defined image.
			if (item.liked) {
				holder.favoriteIcon.setImageResource(R.drawable.by);
				holder.favoriteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.favoriteIcon.setImageResource(R.drawable.bz);
				holder.favoriteIcon.setVisibility(View.GONE);
			}

			// The user's remarks on the match
			if (item.hasNote()) {
				holder.remarksRow.setVisibility(View.VISIBLE);
				holder.remarksText.setText(item.getRemarks());
			} else {
				holder.remarksRow.setVisibility(View.GONE);
			}

			// The detail row is needed if either the referee or any badge will show inside it.
			if (item.hasReferee() || item.hasBadges()) {
				holder.detailRow.setVisibility(View.VISIBLE);
			} else {
				holder.detailRow.setVisibility(View.GONE);
			}

			if (item.hasReferee()) {
				holder.refereeText.setVisibility(View.VISIBLE);
				// A null, empty or literal "null" referee becomes an empty name in the R.string.bj
				// format.
				String refereeName = (item.referee != null && !item.referee.isEmpty() && !item.referee
						.equals("null")) ? item.referee : "";
				String infoString = getContext().getString(R.string.bj,
						refereeName);
				holder.refereeText.setText(infoString);
			} else {
				holder.refereeText.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.guideUrl)) {
				holder.guideBadge.setVisibility(View.VISIBLE);
			} else {
				holder.guideBadge.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.coverage)) {
				holder.coverageBadge.setVisibility(View.VISIBLE);
			} else {
				holder.coverageBadge.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.clipUrl)) {
				holder.clipBadge.setVisibility(View.VISIBLE);
			} else {
				holder.clipBadge.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.goals15Min)) {
				holder.goals15Badge.setVisibility(View.VISIBLE);
			} else {
				holder.goals15Badge.setVisibility(View.GONE);
			}

			// The result label is a string resource looked up by the name "fulltimeresult_" plus
			// the value; a matching resource must exist, since getString is called on whatever id
			// getIdentifier returns.
			if (Match.hasValue(item.fullTimeResult)) {
				holder.resultText.setVisibility(View.VISIBLE);
				String code = "fulltimeresult_" + item.fullTimeResult;
				Resources resources = getContext().getResources();
				String resultText = resources.getString(resources
						.getIdentifier(code, "string", getContext()
								.getPackageName()));
				holder.resultText.setText(resultText);
			} else {
				holder.resultText.setVisibility(View.GONE);
			}

			if (Match.hasValue(item.isPreview)) {
				holder.previewBadge.setVisibility(View.VISIBLE);
			} else {
				holder.previewBadge.setVisibility(View.GONE);
			}

			// state 0 hides the timeline, states 1 and 2 draw it
			int state = item.getStatus();
			if (state == 0) {
				holder.statusText.setText("");
				holder.summary.setText(item.getPreMatchSummary());

				holder.rowB.setVisibility(View.GONE);
				holder.rowC.setVisibility(View.GONE);
				holder.timelineLayout.setVisibility(View.GONE);
				holder.dividerB.setVisibility(View.VISIBLE);
				holder.dividerA.setVisibility(View.GONE);
				holder.dividerC.setVisibility(View.GONE);
				holder.dividerD.setVisibility(View.GONE);
			} else if (state == 1) {
				// status must be non-null here; empty or "null" show a default label, "full"
				// and "half" map to their own labels, and anything else is shown as a minute, e.g.
				// "67" becomes 67'.
				if (item.status.isEmpty() || item.status.equals("null")) {
					holder.statusText.setText(MyApplication.getContext().getString(
							R.string.ek));
				} else if (item.status.equals("full")) {
					holder.statusText.setText(MyApplication.getContext().getString(
							R.string.ei));
				} else if (item.status.equals("half")) {
					holder.statusText.setText(MyApplication.getContext().getString(
							R.string.ej));
				} else {
					holder.statusText.setText(item.status + "'");
				}
				// State 1 draws the timeline from the current item; drawTimeline first clears the
				// layout, so a recycled row never shows another match's markers.
				holder.summary.setText(item.getInPlaySummary());

				drawTimeline(getContext(), holder.timelineLayout, item);

				holder.rowB.setVisibility(View.VISIBLE);
				holder.rowC.setVisibility(View.VISIBLE);
				holder.timelineLayout.setVisibility(View.VISIBLE);

				holder.dividerB.setVisibility(View.GONE);
				holder.dividerA.setVisibility(View.VISIBLE);
				holder.dividerC.setVisibility(View.VISIBLE);
				holder.dividerD.setVisibility(View.VISIBLE);
			} else if (state == 2) {
				// State 2 shows the same label as status "full" and the pre-match summary, with
				// the same visible rows and dividers as state 1.
				holder.statusText.setText(MyApplication.getContext().getString(
						R.string.ei));
				holder.summary.setText(item.getPreMatchSummary());

				drawTimeline(getContext(), holder.timelineLayout, item);

				holder.rowB.setVisibility(View.VISIBLE);
				holder.rowC.setVisibility(View.VISIBLE);
				holder.timelineLayout.setVisibility(View.VISIBLE);
				holder.dividerB.setVisibility(View.GONE);
				holder.dividerA.setVisibility(View.VISIBLE);
				holder.dividerC.setVisibility(View.VISIBLE);
				holder.dividerD.setVisibility(View.VISIBLE);
			}
		} else if (itemType == 1) {
			// Button row: shows the extra-match count and a button that opens ExtraActivity.
			ButtonViewHolder holder;
			if (convertView == null) {
				holder = new ButtonViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.cr, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tt);
				holder.actionButton = (Button) convertView
						.findViewById(R.id.tu);
				convertView.setTag(holder);
			} else {
				holder = (ButtonViewHolder) convertView.getTag();
			}
			// The count is inserted into the R.string.f7 format as a string.
			holder.titleView.setText(getContext().getString(R.string.f7,
					String.valueOf(item.extraCount)));
			// The listener is set on every bind; it ignores the item, so every button row opens
			// the same screen.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							ExtraActivity.class);
					getContext().startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * Draws a track 230dp wide and 12dp tall into timelineLayout. The track holds a filled portion
	 * sized by progress, a centre dot and 17 tick marks, with event markers added on top of it.
	 */
	private static void drawTimeline(Context context,
			RelativeLayout timelineLayout, Match item) {
		// Clearing first keeps recycled rows from stacking a new timeline on top of an old one.
		timelineLayout.removeAllViewsInLayout();

		int dash_top = dpToPx(context, 2);
		int line_top = dpToPx(context, 5);
		int dot_width = dpToPx(context, 6);
		int dot_top = 0;
		int dot_left = 0;
		int dash_height = dpToPx(context, 8);
		int line_height = dpToPx(context, 12);
		int line_width = dpToPx(context, 230);

		int mid = line_width / 2;

		// elapsed part of the match in percent
		String progress = item.progress;

		RelativeLayout lineLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(line_width, line_height);
		lineLayout.setLayoutParams(params);
		lineLayout.setBackgroundResource(R.drawable.bs);

		// progress is a whole-number percent and must parse with Integer.parseInt; at density 2
		// the track is 460px, so progress "50" gives 0.5 × 460 = 230px filled.
		int past_width = (int) (1.0 * Integer.parseInt(progress) * 0.01 * line_width);

		ImageView past = new ImageView(context);
		past.setLayoutParams(new ViewGroup.LayoutParams(past_width,
				ViewGroup.LayoutParams.MATCH_PARENT));
		past.setBackgroundResource(R.drawable.cd);
		lineLayout.addView(past);

		// Draw the dot
		dot_left = mid - dot_width / 2;

		ImageView img = new ImageView(context);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(dot_width, line_height);
		imgParams.setMargins(dot_left, dot_top, 0, 0);
		img.setLayoutParams(imgParams);
		img.setImageResource(R.drawable.b2);
		lineLayout.addView(img);

		// Draw the dash
		for (int i = 1; i < 18; i++) {
			if (i % 2 == 1) {
				View dash = new View(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, line_top);
				lp.setMargins((int) (1.0 * i / 18 * line_width), line_top, 0, 0);
				dash.setBackgroundColor(Color.parseColor("black"));
				dash.setLayoutParams(lp);
				lineLayout.addView(dash);

			} else {
				View dash = new View(context);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, dash_height);
				lp.setMargins((int) (1.0 * i / 18 * line_width), dash_top, 0, 0);
				dash.setBackgroundColor(Color.parseColor("black"));
				dash.setLayoutParams(lp);
				lineLayout.addView(dash);
			}
		}
		// The track is added before the markers, so the markers, added later to the same parent,
		// draw over it.
		timelineLayout.addView(lineLayout);

                // ------------------------- Draw score-event
                List<MatchEvent> scores = item.events;

                for (int i = 0; i < scores.size(); i++) {
                    MatchEvent se = scores.get(i);

                    ImageView dot = new ImageView(context);
                    // "g" and "c" pick a home or away icon, and "rc" has one icon; any other type
                    // still adds an empty ImageView.
                    if (se.type.equals("g")) {
                        if (se.home) {
                            dot.setImageResource(R.drawable.ci);
                        } else {
                            dot.setImageResource(R.drawable.ch);
                        }
                    } else if (se.type.equals("c")) {
                        if (se.home) {
                            dot.setImageResource(R.drawable.cf);
                        } else {
                            dot.setImageResource(R.drawable.ce);
                        }
                    } else if (se.type.equals("rc")) {
                        dot.setImageResource(R.drawable.cp);
                    }

                    // position is a percent of the track width, shifted left by line_top (5dp) to
                    // roughly centre the 12dp marker; at density 2, position 25 gives 115 − 10 =
                    // 105px.
                    int left = (int) (1.0 * se.position * 0.01 * line_width) - line_top;
                    RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
                            line_height,
                            line_height);
                    ps.setMargins(left, 0, 0, 0);
                    dot.setLayoutParams(ps);
                    timelineLayout.addView(dot);
                }
	}

	/**
	 * Converts dp to pixels, rounding to nearest: at density 1.5, 5dp gives 7.5 + 0.5 = 8px.
	 */
	private static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Input must be non-null; 16 or more characters become the first 15 plus "...", while exactly
	 * 15 is returned unchanged.
	 */
	private static String truncate(String input) {
		return input.length() > 15 ? input.substring(0, 15) + "..." : input;
	}

	/**
	 * Caches every child view a match row binds, so a recycled row needs no further lookups.
	 */
	final class MatchViewHolder {
		public TextView leagueName;
		public TextView homeTeam;
		public TextView awayTeam;
		public TextView homeGoals;
		public TextView awayGoals;
		public TextView homeCorners;
		public TextView awayCorners;
		public TextView matchTime;
		public TextView homeYellowCards;
		public TextView awayYellowCards;
		public TextView homeRedCards;
		public TextView awayRedCards;
		public ViewGroup clickArea;
		public RelativeLayout timelineLayout;
		public LinearLayout remarksRow;
		public LinearLayout detailRow;
		public TextView remarksText;
		public TextView refereeText;
		public TextView statusText;
		public TextView summary;
		public ImageView favoriteIcon;
		public ViewGroup rowA;
		public ViewGroup rowB;
		public ViewGroup rowC;
		public View dividerA;
		public View dividerB;
		public View dividerC;
		public View dividerD;
		public ImageView flagIcon;
		public TextView guideBadge;
		public TextView coverageBadge;
		public TextView clipBadge;
		public TextView goals15Badge;
		public TextView resultText;
		public TextView previewBadge;
	}

	/**
	 * Caches the button row's title and button.
	 */
	final class ButtonViewHolder {
		public TextView titleView;
		public Button actionButton;
	}
}
