package com.ixderex.util;

/**
 * Hot brands shown above the brand grid, per product type (BrandImageActivity). For each type:
 * HotImageUrl (only its length is used), HotImageName (brandChName in the catalogue), HotShowName
 * (English label, also the brandEnName) and HotShowNameC (Chinese label); all of equal length.
 */
public class ConstantData {

    // phone (100), catName 手机
    public static final String[] phoneHotImageUrl = {"苹果", "华为", "小米"};
    public static final String[] phoneHotImageName = {"苹果", "华为", "小米"};
    public static final String[] phoneHotShowName = {"Apple", "Huawei", "Xiaomi"};
    public static final String[] phoneHotShowNameC = {"苹果", "华为", "小米"};

    // watch (101), catName 手表
    public static final String[] watchHotImageUrl = {"苹果", "华为"};
    public static final String[] watchHotImageName = {"苹果", "华为"};
    public static final String[] watchHotShowName = {"Apple", "Huawei"};
    public static final String[] watchHotShowNameC = {"苹果", "华为"};

    // tablet (102), catName 平板
    public static final String[] ipadHotImageUrl = {"苹果", "华为"};
    public static final String[] ipadHotImageName = {"苹果", "华为"};
    public static final String[] ipadHotShowName = {"Apple", "Huawei"};
    public static final String[] ipadHotShowNameC = {"苹果", "华为"};

    // camera (103), catName 相机
    public static final String[] cameraHotImageUrl = {"佳能", "尼康"};
    public static final String[] cameraHotImageName = {"佳能", "尼康"};
    public static final String[] cameraHotShowName = {"Canon", "Nikon"};
    public static final String[] cameraHotShowNameC = {"佳能", "尼康"};

    // car (104), catName 汽车
    public static final String[] carHotImageUrl = {"特斯拉"};
    public static final String[] carHotImageName = {"特斯拉"};
    public static final String[] carHotShowName = {"Tesla"};
    public static final String[] carHotShowNameC = {"特斯拉"};

    // other (105), catName 其它
    public static final String[] otherHotImageUrl = {"DIY"};
    public static final String[] otherHotImageName = {"DIY"};
    public static final String[] otherHotShowName = {"DIY"};
    public static final String[] otherHotShowNameC = {"DIY"};

    // POS terminal (106), catName POS机
    public static final String[] posHotImageUrl = {"拉卡拉"};
    public static final String[] posHotImageName = {"拉卡拉"};
    public static final String[] posHotShowName = {"Lakala"};
    public static final String[] posHotShowNameC = {"拉卡拉"};

    // e-cigarette (107), catName 电子烟
    public static final String[] ecigaretteHotImageUrl = {"悦刻"};
    public static final String[] ecigaretteHotImageName = {"悦刻"};
    public static final String[] ecigaretteHotShowName = {"RELX"};
    public static final String[] ecigaretteHotShowNameC = {"悦刻"};

    // game console (108), catName 游戏机
    public static final String[] pspHotImageUrl = {"任天堂", "索尼"};
    public static final String[] pspHotImageName = {"任天堂", "索尼"};
    public static final String[] pspHotShowName = {"Nintendo", "Sony"};
    public static final String[] pspHotShowNameC = {"任天堂", "索尼"};

    // computer (109), catName 电脑
    public static final String[] computerHotImageUrl = {"苹果", "联想"};
    public static final String[] computerHotImageName = {"苹果", "联想"};
    public static final String[] computerHotShowName = {"Apple", "Lenovo"};
    public static final String[] computerHotShowNameC = {"苹果", "联想"};

    // speaker (110), catName 音响
    public static final String[] soundHotImageUrl = {"小米", "漫步者"};
    public static final String[] soundHotImageName = {"小米", "漫步者"};
    public static final String[] soundHotShowName = {"Xiaomi", "Edifier"};
    // Read under this spelling by BrandImageActivity.
    public static final String[] soumdHotShowNameC = {"小米", "漫步者"};

    // earphone (111), catName 耳机
    public static final String[] earphoneHotImageUrl = {"苹果", "索尼"};
    public static final String[] earphoneHotImageName = {"苹果", "索尼"};
    public static final String[] earphoneHotShowName = {"Apple", "Sony"};
    public static final String[] earphoneHotShowNameC = {"苹果", "索尼"};
}
