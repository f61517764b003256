/*
 * Shows a list of ServiceItemBean entries in a RecyclerView, each row inflated from
 * layout_service_item with an image and a caption, and reports row taps to an optional
 * MyItemClickListener. The adapter gives its current listener to each view holder when the holder
 * is created, and the holder passes taps on with the row's layout position.
 */
package com.garlator.dyrz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.dyrz.R;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.listener.MyItemClickListener;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter {

    /**
     * Held as passed in and read directly by getItemCount and onBindViewHolder, so the row count
     * always follows the size of the caller's list.
     */
    private List<ServiceItemBean> dataList;
    private MyItemClickListener mItemClickListener;

    public ServiceAdapter(List<ServiceItemBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_service_item, viewGroup, false);
        // The listener is captured when the holder is created, so setOnItemClickListener must run
        // before rows are built; holders created earlier keep the listener, or null, they were
        // given.
        return new BodyViewHolder(itemView, mItemClickListener);
    }

    /**
     * Every holder comes from onCreateViewHolder, so the cast to BodyViewHolder holds;
     * getPictureId is used as a drawable resource id.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BodyViewHolder) viewHolder).getImageView().setImageResource(dataList.get(position).getPictureId());
        ((BodyViewHolder) viewHolder).getTextView().setText(dataList.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private ImageView imageView;
        private MyItemClickListener mListener;


        public BodyViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            textView = itemView.findViewById(R.id.id_tv_item);
            imageView = itemView.findViewById(R.id.id_iv_item);
            mListener = listener;
            // The holder itself handles clicks on the whole row view, not just the image or text.
            itemView.setOnClickListener(this);
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        /**
         * getLayoutPosition gives the row's position as currently laid out; with no listener set,
         * taps are ignored.
         */
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
