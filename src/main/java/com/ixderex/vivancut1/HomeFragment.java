/*
 * Builds the home tab, a grid of six category tiles, and turns a tap on any tile into the next
 * screen. Each tap writes the chosen category name and display name into static ParmUtil fields.
 * For every tile except the custom one it also stores a numeric product type through
 * setTypeProduct and opens BrandImageActivity with IS_BACK_MAIN_POSITION set to false. The custom
 * tile opens CustomPLT1Activity instead. A single isClickItem flag lets only one launch happen
 * until onResume clears it again.
 */
package com.ixderex.vivancut1;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixderex.util.ParmUtil;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private LinearLayout mLayoutCustom;
    private LinearLayout mLayoutEcigareatte;
    private LinearLayout mLayoutOther;
    private LinearLayout mLayoutPhone;
    private LinearLayout mLayoutWatch;
    private LinearLayout mLayoutCamera;
    /**
     * The instance is used only for setTypeProduct; the category names and list positions are
     * written as static ParmUtil fields instead.
     */
    private ParmUtil getParam = new ParmUtil();

    //防止重复点击，回到页面时重置
    private boolean isClickItem=false;
    /**
     * Kept empty and public so the framework can recreate the fragment with no arguments.
     */
    public HomeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView looks views up inside mView, so mView must be assigned before initView runs.
        mView=inflater.inflate(R.layout.tab_home,null);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a launched screen resumes the fragment, so clearing the flag here lets
        // the tiles accept taps again.
        isClickItem=false;
    }

    /**
     * Asks PackageManager for this app's own PackageInfo and returns its package name, or null if
     * the lookup throws NameNotFoundException; getActivity() must be attached when this is called.
     */
    private String getPakeName() {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            Log.d("TAG", "自身包名为：" + pi);
            return pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initView() {
        mLayoutCustom= (LinearLayout) mView.findViewById(R.id.layout_custom);
        mLayoutEcigareatte= (LinearLayout) mView.findViewById(R.id.layout_e_cigarette);
        mLayoutOther= (LinearLayout) mView.findViewById(R.id.layout_other);
        mLayoutPhone= (LinearLayout) mView.findViewById(R.id.layout_phone);
        mLayoutWatch= (LinearLayout) mView.findViewById(R.id.layout_watch);
        mLayoutCamera= (LinearLayout) mView.findViewById(R.id.layout_camera);
        //添加事件监听
        mLayoutCustom.setOnClickListener(this);
        mLayoutEcigareatte.setOnClickListener(this);
        mLayoutOther.setOnClickListener(this);
        mLayoutCamera.setOnClickListener(this);
        mLayoutWatch.setOnClickListener(this);
        mLayoutPhone.setOnClickListener(this);
        // Runs each time the view is created, so the next brand, model and membrane lists start
        // again at position 0.
        ParmUtil.brandPosition=0;
        ParmUtil.modelPosition=0;
        ParmUtil.memBranePosition=0;
    }

    @Override
    public void onClick(View view) {
        // Every tile case follows the same check-then-set pattern, so a second fast tap sees
        // isClickItem true and starts nothing.
        switch (view.getId()){
            case R.id.layout_custom:
                if (!isClickItem){
                    isClickItem=true;
                    ParmUtil.catName="定制";
                    ParmUtil.catShowName=getString(R.string.custom);

                    //跳转到定制切刀界面
                    startActivity(new Intent(getActivity(),CustomPLT1Activity.class));
                }
                break;
            case R.id.layout_e_cigarette:
                if (!isClickItem){
                    isClickItem=true;
                    // Each category passes its own type code (107 here; 105, 100, 101 and 103
                    // below) before the activity starts, so the value is already stored when
                    // BrandImageActivity opens.
                    getParam.setTypeProduct(107);
                    Bundle e_cigarette = new Bundle();
                    ParmUtil.catName="电子烟";
                    ParmUtil.catShowName=getString(R.string.e_cigarette);
                    // The same false flag goes to BrandImageActivity from all five brand-based
                    // tiles.
                    e_cigarette.putBoolean("IS_BACK_MAIN_POSITION",false);
                    Intent brandIntent = new Intent(getActivity(), BrandImageActivity.class);
                    brandIntent.putExtras(e_cigarette);
                    startActivity(brandIntent);
                }
                break;
            case R.id.layout_other:
                if (!isClickItem){
                    isClickItem=true;
                    getParam.setTypeProduct(105);
                    Bundle other = new Bundle();
                    ParmUtil.catName="其它";
                    ParmUtil.catShowName=getString(R.string.other);

                    other.putBoolean("IS_BACK_MAIN_POSITION",false);
                    Intent brandIntent = new Intent(getActivity(), BrandImageActivity.class);
                    brandIntent.putExtras(other);
                    startActivity(brandIntent);
                }
                break;
            case R.id.layout_phone:
                if (!isClickItem){
                    isClickItem=true;
                    getParam.setTypeProduct(100);
                    Bundle phone = new Bundle();
                    ParmUtil.catName="手机";
                    ParmUtil.catShowName=getString(R.string.phone);
                    phone.putBoolean("IS_BACK_MAIN_POSITION",false);
                    Intent brandIntent = new Intent(getActivity(), BrandImageActivity.class);
                    brandIntent.putExtras(phone);
                    startActivity(brandIntent);
                }
                break;
            case R.id.layout_watch:
                if (!isClickItem){
                    isClickItem=true;
                    getParam.setTypeProduct(101);
                    Bundle watch = new Bundle();
                    ParmUtil.catName="手表";
                    ParmUtil.catShowName=getString(R.string.watch);
                    watch.putBoolean("IS_BACK_MAIN_POSITION",false);
                    Intent brandIntent = new Intent(getActivity(), BrandImageActivity.class);
                    brandIntent.putExtras(watch);
                    startActivity(brandIntent);
                }
                break;
            case R.id.layout_camera:
                if (!isClickItem){
                    isClickItem=true;
                    getParam.setTypeProduct(103);
                    Bundle camera = new Bundle();
                    ParmUtil.catName="相机";
                    ParmUtil.catShowName=getString(R.string.camera);
                    camera.putBoolean("IS_BACK_MAIN_POSITION",false);
                    Intent brandIntent = new Intent(getActivity(), BrandImageActivity.class);
                    brandIntent.putExtras(camera);
                    startActivity(brandIntent);
                }
                break;
        }
    }
}
