/*
 * Binds a list of Trace records to timeline rows built from the item_trace layout, showing each
 * record's accept time and accept station. getView inflates a row, or reuses a recycled one
 * through the ViewHolder kept in its tag. It then styles the row from two inputs. The position
 * picks one of five dot drawables for positions 0 to 4, and getItemViewType compares the position
 * with the static Base.stage to choose highlighted or dimmed styling. Because Base.stage is read
 * on every bind, a row reflects a new value only when the list view binds it again, for example
 * after notifyDataSetChanged.
 */
package com.zenroro.lukin.lg2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.lukin.lg2.R;
import com.zenroro.lukin.lg2.Utils.Base;

import java.util.ArrayList;
import java.util.List;

public class TraceListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list and keeps that reference, so changes
     * the caller makes to it show up in the next count and bind.
     */
    private List<Trace> traceList = new ArrayList<Trace>(1);
    private Context context;
    /**
     * Set for each bind of the first row, the only one whose top line is hidden, however often it
     * is bound again.
     */
    private boolean firstitem = true;
    private static final int TYPE_TOP = 0;
    private static final int TYPE_NORMAL = 1;

    public TraceListAdapter(Context context, List<Trace> traceList) {
        this.context = context;
        this.traceList = traceList;
    }

    @Override
    public int getCount() {
        return traceList.size();
    }

    @Override
    public Trace getItem(int position) {
        return traceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot rather than the Trace when
        // items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Trace trace = getItem(position);
        ViewHolder viewHolder = null;
        View tmpView = null;
        // A null convertView means no recycled row is available. One is inflated with attachToRoot
        // false, because the list view attaches it itself, and its four child views are cached so
        // later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            tmpView = LayoutInflater.from(context).inflate(R.layout.item_trace, parent, false);
            viewHolder.tvAcceptTime = tmpView.findViewById(R.id.tvAcceptTime);
            viewHolder.tvAcceptStation = tmpView.findViewById(R.id.tvAcceptStation);
            viewHolder.tvTopLine = tmpView.findViewById(R.id.tvTopLine);
            viewHolder.tvDot = tmpView.findViewById(R.id.tvDot);
            tmpView.setTag(viewHolder);
        } else {
            // A recycled row may have been styled for another position, so each style this method
            // uses must be set again below.
            viewHolder = (ViewHolder) convertView.getTag();
            tmpView = convertView;
        }
        // Only position 0 sets the flag, so inside cases 1 to 4 it is always false and their check
        // falls through to VISIBLE.
        firstitem = position == 0;
        // Positions 0 to 4 each get their own dot drawable: the a variant for TYPE_TOP and the b
        // variant for TYPE_NORMAL. With Base.stage 2, positions 0 and 1 are TYPE_TOP, with white
        // text and timeitem1a and timeitem2a. Positions 2 to 4 are TYPE_NORMAL, with 0xFFBBBBBB
        // text and timeitem3b to timeitem5b.
        switch (position) {
            case 0:
                if (getItemViewType(position) == TYPE_TOP) {
                    // The top connector line is hidden only for a row at position 0 that is also
                    // TYPE_TOP. With Base.stage 0 or less, position 0 is TYPE_NORMAL and keeps its
                    // line visible.
                    if (firstitem) {
                        viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
                        firstitem = false;
                    } else
                        viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(Color.WHITE);
                    viewHolder.tvAcceptStation.setTextColor(Color.WHITE);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem1a);
                } else if (getItemViewType(position) == TYPE_NORMAL) {
                    viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    // Dimmed rows at positions 0 and 1 use the darker grey 0xFF999999, while
                    // positions 2 to 4 use 0xFFBBBBBB.
                    viewHolder.tvAcceptTime.setTextColor(0xFF999999);
                    viewHolder.tvAcceptStation.setTextColor(0xFF999999);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem1b);
                }
                break;
            case 1:
                if (getItemViewType(position) == TYPE_TOP) {
                    if (firstitem) {
                        viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
                        firstitem = false;
                    } else
                        viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(Color.WHITE);
                    viewHolder.tvAcceptStation.setTextColor(Color.WHITE);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem2a);
                } else if (getItemViewType(position) == TYPE_NORMAL) {
                    viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(0xFF999999);
                    viewHolder.tvAcceptStation.setTextColor(0xFF999999);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem2b);
                }
                break;
            case 2:
                if (getItemViewType(position) == TYPE_TOP) {
                    if (firstitem) {
                        viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
                        firstitem = false;
                    } else
                        viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(Color.WHITE);
                    viewHolder.tvAcceptStation.setTextColor(Color.WHITE);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem3a);
                } else if (getItemViewType(position) == TYPE_NORMAL) {
                    viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(0xFFBBBBBB);
                    viewHolder.tvAcceptStation.setTextColor(0xFFBBBBBB);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem3b);
                }
                break;
            case 3:
                if (getItemViewType(position) == TYPE_TOP) {
                    if (firstitem) {
                        viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
                        firstitem = false;
                    } else
                        viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(Color.WHITE);
                    viewHolder.tvAcceptStation.setTextColor(Color.WHITE);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem4a);
                } else if (getItemViewType(position) == TYPE_NORMAL) {
                    viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(0xFFBBBBBB);
                    viewHolder.tvAcceptStation.setTextColor(0xFFBBBBBB);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem4b);
                }
                break;

            case 4:
                if (getItemViewType(position) == TYPE_TOP) {
                    if (firstitem) {
                        viewHolder.tvTopLine.setVisibility(View.INVISIBLE);
                        firstitem = false;
                    } else
                        viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(Color.WHITE);
                    viewHolder.tvAcceptStation.setTextColor(Color.WHITE);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem5a);
                } else if (getItemViewType(position) == TYPE_NORMAL) {
                    viewHolder.tvTopLine.setVisibility(View.VISIBLE);
                    viewHolder.tvAcceptTime.setTextColor(0xFFBBBBBB);
                    viewHolder.tvAcceptStation.setTextColor(0xFFBBBBBB);
                    viewHolder.tvDot.setBackgroundResource(R.drawable.timeitem5b);
                }
                break;
            // Positions 5 and above get no styling here, so their look comes from the inflated
            // layout or from whatever the recycled row was last given.
            default:
                break;
        }
        // Text is set for every position after the switch, so rows past 4 still show their Trace
        // data.
        viewHolder.tvAcceptTime.setText(trace.getAcceptTime());
        viewHolder.tvAcceptStation.setText(trace.getAcceptStation());

        return tmpView;
    }

    /**
     * Holds a row's child views; it is stored as the row's tag when the row is inflated and read
     * back when the row is recycled.
     */
    static class ViewHolder {
        public TextView tvAcceptTime;
        public TextView tvAcceptStation;
        public TextView tvTopLine;
        public TextView tvDot;
    }

    @Override
    public int getItemViewType(int position) {
        if (position <= Base.stage - 1)
            return TYPE_TOP;
        else
            return TYPE_NORMAL;
    }
}
