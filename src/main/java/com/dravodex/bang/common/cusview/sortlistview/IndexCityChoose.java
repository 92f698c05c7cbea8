package com.dravodex.bang.common.cusview.sortlistview;

import com.dravodex.bang.activity.index.CityChooseActivity;

/**
 * 首页选择城市: the city picker of the home tab, which reads result 0x02 with extra "city".
 */
public class IndexCityChoose extends CityChooseActivity {
}
