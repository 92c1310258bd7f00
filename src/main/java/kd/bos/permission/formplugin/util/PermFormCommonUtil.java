/*
 * Holds two small helpers shared by the permission forms. One shows or hides a filter grid's add
 * button by sending an addBtnVisible entry as control metadata to the view. The other gives
 * bos_billorgtpl, the entity used for operation rules that have no business object.
 */
package kd.bos.permission.formplugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 权限表单公共方法
 */
public class PermFormCommonUtil {

    /**
     * 没有业务对象的操作规则所用的默认实体
     */
    private static final String OPERATION_RULE_ENTITY = "bos_billorgtpl";

    /**
     * 设置过滤控件的新增按钮是否可见
     *
     * @param view    视图
     * @param key     过滤控件标识
     * @param visible 是否可见
     */
    public static void setFilterGridAddBtnVisible(IFormView view, String key, boolean visible) {
        Map<String, Object> metadata = new HashMap<>(1);
        metadata.put("addBtnVisible", visible);
        view.updateControlMetadata(key, metadata);
    }

    /**
     * 返回没有业务对象的操作规则所用的默认实体
     *
     * @return 实体标识
     */
    public static String getOperationRuleEntity() {
        return OPERATION_RULE_ENTITY;
    }
}
