package com.cyveto.baonovel.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T. Subclasses call super.onBindViewHolder, which makes a
 * tap on the row report (item, position) to the OnItemClickListener. Java, because callers use
 * both dataList and getDataList().
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    protected Context mContext;
    protected List<T> dataList = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** Replaces the rows with a copy of list (none for null). */
    public void setData(List<T> list) {
        List<T> rows = list == null ? new ArrayList<>() : new ArrayList<>(list);
        dataList.clear();
        dataList.addAll(rows);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && p != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(dataList.get(p), p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
