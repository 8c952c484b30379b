package cn.com.fentara.android.browser.module.autolibrary.carserial;

import cn.com.zalmelia.android.common.widget.sectionlist.SectionListItem;

/**
 * 
 * 
 * @ClassName: CarSerialModel
 * @Description: 车系图标的bean
 * 
 */
public class CarSerialModel extends SectionListItem {
}
