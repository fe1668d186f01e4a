/*
 * Binds a list of goods to a RecyclerView. Each card shows a title, a remote image and a bar whose
 * width is the Cyrs share of Gtotail. Tapping a card opens GoodDetailActivity with the good's id
 * and period. addDataList swaps the whole list without notifying, so callers trigger the refresh
 * themselves.
 */
package com.draritia.yb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritia.yb.GoodDetailActivity;
import com.draritia.yb.MainApplication;
import com.draritia.yb.R;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.vo.GoodInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.MyViewHolder> {

    private static final String TAG = "RecommendAdapter";
    /**
     * Starts empty, so getItemCount returns 0 before any data arrives.
     */
    private List<GoodInfo> dataList =new ArrayList<>();
    private Activity        mActivity;

    public RecommendAdapter(Activity activity) {
        mActivity=activity;
    }

    /**
     * Replaces the list reference rather than appending, and issues no change notification.
     */
    public void addDataList(List<GoodInfo> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final GoodInfo goodInfo = dataList.get(position);
        // A null entry skips binding, so a recycled view keeps whatever it last showed.
        if(goodInfo!=null){
            holder.goodsNameTv.setText(goodInfo.getTilte());
            holder.goodsImgIv.setImageUrl(goodInfo.getImgurl(), 2);
            float totalWidth = mActivity.getResources().getDimension(R.dimen.square_goods_progress_width);
            // The float cast avoids integer division, which would give 0 whenever Cyrs is below
            // Gtotail. Example: a width of 200 px, Cyrs 30 and Gtotail 120 give 0.25 × 200 = 50
            // px.
            int realWidth = (int) ((float)goodInfo.getCyrs()/goodInfo.getGtotail()*totalWidth);
            ViewGroup.LayoutParams goodsProgressIVLP =holder.goodsProgressIv.getLayoutParams();
            goodsProgressIVLP.width=realWidth;
            // Passing the params back makes the view lay itself out again with the new width.
            holder.goodsProgressIv.setLayoutParams(goodsProgressIVLP);
            // A fresh listener on each bind replaces the one a recycled view held, and captures
            // this position's goodInfo.
            holder.goodsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("goodid",goodInfo.getUuid());
                    intent.putExtra("periods",goodInfo.getShuji());
                    intent.setClass(mActivity, GoodDetailActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // it to RecyclerView to add the view.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.layout_recommend_goods_item, parent, false));
        return holder;
    }

    /**
     * Looks each child view up once when the holder is created, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        View goodsView;
        TextView goodsNameTv;
        NetworkImageView goodsImgIv;
        ImageView goodsProgressIv;
        public MyViewHolder(View view) {
            super(view);
            goodsView = view.findViewById(R.id.goods_view);
            goodsNameTv = (TextView) view.findViewById(R.id.goods_name);
            goodsImgIv = (NetworkImageView) view.findViewById(R.id.goods_img);
            goodsProgressIv = (ImageView) view.findViewById(R.id.goods_progress);
        }
    }
}
