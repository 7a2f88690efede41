/*
 * Binds one row of the goods list to a Goods item: setGoods stores it and calls rebind, and
 * executeBindings writes the name and price into the text views and the checked flag into the
 * card's selected state. Rows are created with inflate or wrap an existing view with bind.
 */
package cn.lormetro.qingli.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.data.entity.Goods;

/**
 * Binding of vip_goods_item.xml, as data binding names and writes it.
 */
public class VipGoodsItemBinding extends ViewDataBinding {
    public final LinearLayout card;
    public final TextView tvName;
    public final TextView tvPrice;
    private Goods goods;

    private VipGoodsItemBinding(View root) {
        super(root);
        card = root.findViewById(R.id.card);
        tvName = root.findViewById(R.id.tvName);
        tvPrice = root.findViewById(R.id.tvPrice);
    }

    public static VipGoodsItemBinding bind(View root) {
        return new VipGoodsItemBinding(root);
    }

    public static VipGoodsItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the row itself rather than the parent; parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.vip_goods_item, parent, false);
        if (attachToParent) parent.addView(root);
        return new VipGoodsItemBinding(root);
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
        rebind();
    }

    @Override
    protected void executeBindings() {
        // A null item returns before any write, so the row keeps whatever name, price and
        // selection it showed before.
        if (goods == null) return;
        tvName.setText(goods.getName());
        tvPrice.setText(goods.getPrice());
        // checked is a non-null Boolean that defaults to false, so an item whose checked was never
        // set is drawn unselected.
        card.setSelected(goods.getChecked());
    }
}
