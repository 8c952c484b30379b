package cn.com.fentara.android.browser.module.autolibrary.carserial;

import cn.com.fentara.android.common.ui.sectionlist.SectionListItem;

/**
 * 
 * 
 * @ClassName: CarSerialModel
 * @Description: 车系图标的bean
 * 
 */
public class CarSerialModel extends SectionListItem {
}
