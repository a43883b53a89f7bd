/*
 * Holds the caller's list and edits it in place. In edit mode, clicks move channels across the
 * header; drag reordering is left to the listener's onItemMove. currentChannel highlights the
 * selected channel whose cid matches, and editMode shows the delete marks on selected channels.
 * The touch helper is attached together with the adapter and started only from the adapter's own
 * long-press handler, because its built-in long-press drag is off.
 */
package com.draletor.app.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draletor.app.R;
import com.draletor.app.channel.bean.Channel;
import com.draletor.app.channel.touchhelper.OnItemTouchHelperListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Channel grid of the channel editor: selected channels (view type 0), the "more" header (1) and
 * unselected channels (2), in one list. Long-pressing a selected channel starts a drag among the
 * selected ones (outside edit mode it also starts editing); in edit mode a tap moves a channel between
 * the two groups, fixed channels (isFixed 1) stay selected.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    private final Context context;
    /**
     * This is the caller's list, not a copy: getList() returns it, and the moves here change it
     * directly.
     */
    private final List<Channel> list;
    private Channel currentChannel;
    private boolean editMode;
    private OnItemTouchHelperListener listener;
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragCallback());

    public ChannelAdapter(Context context, List<Channel> list) {
        this.context = context;
        this.list = list;
    }

    public List<Channel> getList() {
        return list;
    }

    /** The channels of one view type, in grid order. */
    public List<Channel> getList(int viewType) {
        // Filters by view type and keeps list order; for example [S1, S2, More, U1] with type 2
        // gives [U1].
        List<Channel> result = new ArrayList<>();
        for (Channel channel : list) {
            if (channel.getViewType() == viewType) result.add(channel);
        }
        return result;
    }

    public Channel getItem(int position) {
        return list.get(position);
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(Channel currentChannel) {
        this.currentChannel = currentChannel;
        // A full rebind, since the highlight may move from any row to any other.
        notifyDataSetChanged();
    }

    public void setOnItemTouchHelperListener(OnItemTouchHelperListener listener) {
        this.listener = listener;
    }

    public void toogleEditMode() {
        editMode = !editMode;
        // with a payload the bound holders are rebound in place, so a drag that is starting survives
        notifyItemRangeChanged(0, getItemCount(), "edit");
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Ties the drag helper to whichever list shows this adapter, because startDrag in the
        // long-press handler needs it attached.
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header has its own layout; selected and unselected channels share the item
        // layout.
        int layout = viewType == ChannelConst.TYPE_MORE ? R.layout.item_channel_more : R.layout.item_channel;
        // Falls back to the parent's context when none was given.
        return new ViewHolder(LayoutInflater.from(context != null ? context : parent.getContext())
                .inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Channel channel = list.get(position);
        int viewType = channel.getViewType();
        // The header shows only its name and gets no click handlers.
        if (viewType == ChannelConst.TYPE_MORE) {
            holder.name.setText(channel.getColumnName());
            return;
        }
        // Highlights only a selected channel whose cid equals the current channel's cid.
        boolean current = viewType == ChannelConst.TYPE_SELECTED && currentChannel != null
                && Objects.equals(currentChannel.getCid(), channel.getCid());
        holder.name.setText(viewType == ChannelConst.TYPE_UNSELECTED ? "+ " + channel.getColumnName() : channel.getColumnName());
        holder.name.setTextColor(current ? Color.parseColor("#296AD1") : Color.parseColor("#333333"));
        // Delete marks show only on selected channels while editing.
        holder.delete.setVisibility(editMode && viewType == ChannelConst.TYPE_SELECTED ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position at click time, because the position from binding goes
            // stale after moves; NO_POSITION means the item is being removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (!editMode) {
                if (listener != null) listener.onItemClick(pos);
            } else if (list.get(pos).getViewType() == ChannelConst.TYPE_SELECTED) {
                // A fixed channel (isFixed 1) ignores the tap; a null isFixed counts as not fixed.
                if (!Objects.equals(list.get(pos).getIsFixed(), 1)) moveToUnselected(pos);
            } else {
                moveToSelected(pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Only selected channels can be dragged, and returning false lets other long presses
            // pass on.
            if (pos == RecyclerView.NO_POSITION || list.get(pos).getViewType() != ChannelConst.TYPE_SELECTED) return false;
            // Outside edit mode the listener is told before the drag starts; in edit mode the drag
            // starts without telling it.
            if (listener != null && !editMode) listener.onItemDragStart(pos);
            touchHelper.startDrag(holder);
            return true;
        });
    }

    /**
     * Index of the "more" header, or -1 when there is no header in the list.
     */
    private int headerIndex() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getViewType() == ChannelConst.TYPE_MORE) return i;
        }
        return -1;
    }

    private void moveToUnselected(int position) {
        Channel channel = list.remove(position);
        channel.setViewType(ChannelConst.TYPE_UNSELECTED);
        int header = headerIndex();
        // With no header, one is appended, so the moved channel lands right after it at the end.
        if (header < 0) {
            list.add(ChannelConst.getMoreChannelBean());
            header = list.size() - 1;
        }
        // Goes directly after the header and becomes the first unselected channel. For example,
        // moving A in [A, B, More, C] removes it to give [B, More, C]; the header is at 1, so A
        // goes in at 2: [B, More, A, C].
        list.add(header + 1, channel);
        notifyDataSetChanged();
    }

    private void moveToSelected(int position) {
        Channel channel = list.remove(position);
        channel.setViewType(ChannelConst.TYPE_SELECTED);
        int header = headerIndex();
        // Goes in at the header's index, just before it, and becomes the last selected channel;
        // without a header it goes to the end. For example, moving C in [A, More, C] gives [A, C,
        // More].
        list.add(header < 0 ? list.size() : header, channel);
        // Once no unselected channels remain, the header is dropped; headerIndex() is called again
        // because the insert shifted it. In the example, [A, C, More] becomes [A, C].
        if (getList(ChannelConst.TYPE_UNSELECTED).isEmpty()) list.remove(headerIndex());
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_channel);
            delete = itemView.findViewById(R.id.tv_channel_delete);
        }
    }

    /** Drags selected channels among themselves; the listener reorders the list. */
    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Movement flags of 0 keep the header and unselected channels from being dragged.
            if (viewHolder.getItemViewType() != ChannelConst.TYPE_SELECTED) return 0;
            // Allows dragging in all four directions across the grid; the swipe flags are 0, so no
            // swipe happens.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                                   @NonNull RecyclerView.ViewHolder target) {
            // Allows drops only onto selected channels, so a drag cannot cross the header.
            return target.getItemViewType() == ChannelConst.TYPE_SELECTED;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            // Without a listener the move is refused, because the listener does the reordering.
            if (target.getItemViewType() != ChannelConst.TYPE_SELECTED || listener == null) return false;
            listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            if (listener != null) listener.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Turned off so that drags start only from the adapter's long-press handler, which
            // limits them to selected channels.
            return false;
        }
    }
}
