/*
 * Binds NotesModel entries to item_task rows and forwards row, checkbox, delete and lock clicks to
 * one ClickListener, together with the row's adapter position. filterList swaps the whole backing
 * list and redraws it, so positions reported after a filter index the filtered list, not the
 * earlier one. setItemClickListener must be called before the first click reaches a row, because
 * each handler calls the listener directly.
 */
package com.velnetia.todolist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.models.NotesModel;

import java.util.List;

/**
 * Rows of tasks. Every listener call passes the row's adapter position in the shown list.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    Context context;
    List<NotesModel> list;
    ClickListener clickListener;

    /**
     * checkBoxClicked receives the checkbox state after the click has already toggled it, so true
     * means the task was just ticked.
     */
    public interface ClickListener {
        void itemclicked(View view, int position);

        void checkBoxClicked(boolean state, int pos);

        void deleteClicked(View view, int pos);

        void lockClicked(View view, int position);
    }

    public TaskAdapter(Context context, List<NotesModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the given list by reference rather than copying it, then notifyDataSetChanged rebinds
     * every row.
     */
    public void filterList(List<NotesModel> filteredList) {
        list = filteredList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A locked task shows "Locked" in place of its text. setChecked does not call the checkbox's
     * click listener, so binding reports nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotesModel model = list.get(position);
        holder.tv_task.setText(model.isLocked() ? "Locked" : model.getNote());
        // The colour code is used directly as an ARGB colour int, not as a resource id.
        holder.tv_task.setTextColor(model.getColorCode());
        // dateAdded holds epoch milliseconds as text; a value that is not a decimal long throws
        // NumberFormatException here while binding.
        holder.tv_date.setText(Tools.getFormattedDateShort(Long.parseLong(model.getDateAdded())));
        holder.cb_finished.setChecked(model.isFinished());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox cb_finished;
        TextView tv_task, tv_date;
        Button btn_lock, btn_delete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cb_finished = itemView.findViewById(R.id.cb_finished);
            tv_task = itemView.findViewById(R.id.tv_task);
            tv_date = itemView.findViewById(R.id.tv_date);
            btn_lock = itemView.findViewById(R.id.btn_lock);
            btn_delete = itemView.findViewById(R.id.btn_delete);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION (-1) if the row was removed or the
                    // data changed before the next layout, and the listener receives that value
                    // unchanged.
                    clickListener.itemclicked(view, getAdapterPosition());
                }
            });
            cb_finished.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked is read inside onClick, after the CheckBox has toggled itself, so
                    // it reports the new state.
                    clickListener.checkBoxClicked(cb_finished.isChecked(), getAdapterPosition());
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.deleteClicked(view, getAdapterPosition());
                }
            });
            btn_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.lockClicked(view, getAdapterPosition());
                }
            });
        }
    }
}
