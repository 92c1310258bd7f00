/*
 * Builds and serves a permission tree with four levels: clouds, then apps, then entities or forms,
 * then permission items. getAllFuncPermTreeData queries metadata and permission tables and merges
 * entities from published-app links, all-user apps and gray apps into field strings separated by
 * four spaces. It filters those strings against blacklists, disabled clouds and apps, user types
 * and the current admin's scope. It also stores the entity-to-item map and the node-info maps in
 * the page cache. processData regroups the strings into a dataResource map keyed by node prefix;
 * initFuncPermLeftTree adds cloud nodes from it, commonAddNode adds children when a node is
 * expanded, and rebuildTree builds a whole tree from search results instead. getRealSelectedNode
 * expands checked nodes down to item info strings, and it depends on the maps that
 * getAllFuncPermTreeData wrote earlier to the same page cache.
 */
package kd.bos.permission.formplugin.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.AdminPermCache;
import kd.bos.permission.cache.helper.AdminSchemeHelper;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.CloudHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.PermGrayHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.permbase.Cloud;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.model.perm.Entity;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class FuncPermTreeUtil {

    private static final Log logger = LogFactory.getLog(FuncPermTreeUtil.class);

    /**
     * Store shared by every call on this instance: name maps, the serialized root node,
     * dataResource under the dimension key, and the item and node-info maps written by
     * getAllFuncPermTreeData. getAllFuncPermTreeData and getMatchUserTypeAppIds test it for null,
     * but most other methods read it directly.
     */
    protected IPageCache pageCache;
    protected static final String VALUE_TRUE = "true";
    /**
     * Page-cache key of the map from entity number to its assignable permission item ids joined by
     * commas, for example "id1,id2"; getAllFuncPermTreeEntityPermItemNodeInfo splits that value on
     * commas again.
     */
    protected static final String PGCACHE_ENTITY_ASSIGNABLE_PERMITEM_MAP = "entityAssignablePermItemMap";

    public FuncPermTreeUtil(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /**
     * 获取功能权限树的全部节点数据
     */
    public List<String> getAllFuncPermTreeData(Map<String, Object> allFunPermTreeParaMap) {
        // Parameters arrive untyped. filterBySysCloudApp must be present, because unboxing a
        // missing Boolean throws. fieldDrSpecialLeftTreeHide defaults to false and excludeHRApp
        // defaults to true when their keys are absent.
        String dimType = (String) allFunPermTreeParaMap.get("dimType");
        String dimDiffHide = (String) allFunPermTreeParaMap.get("dimDiffHide"); 
        boolean filterBySysCloudApp = (Boolean) allFunPermTreeParaMap.get("filterBySysCloudApp");
        boolean fieldDrSpecialLeftTreeHide = null == allFunPermTreeParaMap.get("fieldDrSpecialLeftTreeHide") ? false : (Boolean) allFunPermTreeParaMap.get("fieldDrSpecialLeftTreeHide");
        boolean excludeHRApp = null == allFunPermTreeParaMap.get("excludeHRApp") ? true : (Boolean) allFunPermTreeParaMap.get("excludeHRApp");
        
        // Every data set starts as null so the finally block can close whichever ones were opened,
        // even when a later query throws.
        DataSet publishAppDataSet, allUserAppDataSet, appCloudDataSet, entDataSet = null;
        DataSet entDataSetForAllUserApp, appCloudDataSetForAllUserApp, funcPermDS = null;
        publishAppDataSet = allUserAppDataSet = appCloudDataSet = entDataSet = null;
        entDataSetForAllUserApp = appCloudDataSetForAllUserApp = funcPermDS = null;
        // This flag picks the metadata source for all queries below. When it is on, the tree lists
        // form designs from t_meta_formdesign and items come from getFuncPermDS; when it is off,
        // the tree lists main entities from t_meta_mainentityinfo and items come from the cached
        // entity bindings.
        boolean hasEnabledLayoutCheckPerm = PermCommonUtil.hasEnabledLayoutCheckPerm();

        try {
            // 查询实体标识和名称对应关系
            Map<String, String> entityNumNameMap = getEntityNumNameMap();
            String[] suitableDimType = PermCommonUtil.getSuitableDimType(dimType);
            // The form's show parameter "FormShowParam_appNum" narrows the app joins to the given
            // app numbers. With no page cache or an empty value, appendAppNumFilter returns an
            // empty builder and no filter is applied.
            String appNumForUser = null == this.pageCache || StringUtils.isEmpty(this.pageCache.get("FormShowParam_appNum")) ? null : this.pageCache.get("FormShowParam_appNum");
            StringBuilder appNumFilter = appendAppNumFilter(appNumForUser);

            List<String> allUserAppIds = PermCommonUtil.getAllUserAppIds();
            Set<String> allUserAppIdSet = null == allUserAppIds ? new HashSet<>(1) : new HashSet<>(allUserAppIds);
            // 未作权限控制的全民应用id集合
            Set<String> notCheckPermAllUserAppIds = new HashSet<>(allUserAppIdSet);

            Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();

            // 校验权限的全民应用及其实体
            Map<String, List<String>> checkPermAllUserAppEntMap = PermCommonUtil.getCheckPermAllUserAppEntMap();
            checkPermAllUserAppEntMap = null == checkPermAllUserAppEntMap ? new HashMap(1) : checkPermAllUserAppEntMap;
            // 排除校验权限的全民应用后，剩余未作权限控制的全民应用id集合
            notCheckPermAllUserAppIds.removeAll(checkPermAllUserAppEntMap.keySet());

            StringBuilder querySql = new StringBuilder();
            // Both variants give the same column aliases (fid, fnumber, appid, appnum, appseq,
            // appmasterid, appmasternum, cloudid, cloudnum, cloudseq), so the two handlers below
            // work with either one. The deployed-status and app-number filters sit inside the app
            // join's ON clause, and a fixed cloud id is excluded in WHERE. Only the layout variant
            // also requires the form to have no master form.
            if (hasEnabledLayoutCheckPerm) {
                querySql.append("SELECT ent.fid, ent.fnumber, app.fid appid, app.fnumber appnum, app.fseq appseq, ")
                        .append(" app.fmasterid appmasterid, app2.fnumber appmasternum, ")
                        .append(" cloud.fid cloudid, cloud.fnumber cloudnum, cloud.fseq cloudseq ");
                querySql.append("FROM t_meta_formdesign ent ");
                querySql.append("LEFT JOIN t_meta_bizapp app ON (app.fid = ent.fbizappid AND app.fdeploystatus = '2' ")
                        .append(appNumFilter).append(") LEFT JOIN t_meta_bizapp app2 ON (app.fmasterid = app2.fid) ")
                        .append("LEFT JOIN t_meta_bizcloud cloud ON (cloud.fid = app.fbizcloudid) ")
                        .append("WHERE (ent.fmasterid is null OR ent.fmasterid = ' ') AND ent.fistemplate = '0' AND ent.fmodeltype <> 'ReportQueryListModel' ")
                        .append("AND cloud.fid <> '2HGKCE94QELW' ");
            } else {
                querySql.append("SELECT ent.fdentityid fid, ent.fid fnumber, app.fid appid, app.fnumber appnum, app.fseq appseq, ")
                        .append(" app.fmasterid appmasterid, app2.fnumber appmasternum, ")
                        .append(" cloud.fid cloudid, cloud.fnumber cloudnum, cloud.fseq cloudseq ");
                querySql.append("FROM t_meta_mainentityinfo ent ");
                querySql.append("LEFT JOIN t_meta_bizapp app ON (app.fid = ent.fbizappid AND app.fdeploystatus = '2' ")
                        .append(appNumFilter).append(") LEFT JOIN t_meta_bizapp app2 ON (app.fmasterid = app2.fid) ")
                        .append("LEFT JOIN t_meta_bizcloud cloud ON (cloud.fid = app.fbizcloudid) ")
                        .append("WHERE ent.fistemplate = '0' AND ent.fmodeltype <> 'ReportQueryListModel' ")
                        .append("AND cloud.fid <> '2HGKCE94QELW' ");
            }
            // 查询应用的masterId
            Set<String> appMasterIdSet = DB.query(DBRoute.meta, querySql.toString(), null, new ResultSetHandler<Set<String>>() {
                @Override
                public Set<String> handle(ResultSet rs) throws Exception {
                    Set<String> result = new HashSet<>(128);
                    while (rs.next()) {
                        String cloudIdRs = rs.getString("cloudid");
                        if (StringUtils.isEmpty(cloudIdRs)) {
                            continue;
                        }
                        String appmasterid = rs.getString("appmasterid");
                        if (StringUtils.isNotEmpty(appmasterid) && StringUtils.isNotEmpty(appmasterid.trim())) {
                            result.add(appmasterid);
                        }
                    }
                    return result;
                }
            });
            Map<String, Cloud> cloudMap = CloudHelper.getCloudMap(appMasterIdSet);

            // 全部实体信息字符串集合：0-云seq;1-云Id;2-云标识;3-应用seq;4-应用Id;5-应用标识;6-实体标识
            Set<String> entitySet = DB.query(DBRoute.meta, querySql.toString(), null, new ResultSetHandler<Set<String>>() {

                @Override
                public Set<String> handle(ResultSet rs) throws Exception {
                    Set<String> result = new HashSet<>(20000);
                    while (rs.next()) {
                        String cloudIdRs = rs.getString("cloudid");

                        if (StringUtils.isEmpty(cloudIdRs)) {
                            continue;
                        }

                        // An app that has a master is reported under its master: the id comes from
                        // appmasterid and the number from the joined master row. Only when
                        // appmasterid is empty are the row's own appid and appnum used, and a row
                        // with neither id is dropped. For example, an extension app whose master
                        // is M yields M's id and M's number.
                        String appmasterid = rs.getString("appmasterid");
                        String appIdRs = rs.getString("appmasterid");
                        String appNumRs = rs.getString("appmasternum");

                        if (StringUtils.isEmpty(appIdRs)) {
                            appIdRs = rs.getString("appId");
                            appNumRs = rs.getString("appnum");
                            if (StringUtils.isEmpty(appIdRs)) {
                                continue;
                            }
                        }

                        // The sequence is looked up in the app metadata cache by the chosen app
                        // number, with the row's fseq passed as input to AppHelper.getAppSeqStr.
                        String appSeqStr = AppHelper.getAppSeqStr(allAppInfo, rs.getString("appseq"), appNumRs);

                        // 全民应用的实体在后面单独处理
                        if (allUserAppIdSet.contains(appIdRs)) {
                            continue;
                        }
                        String cloudNumRs = "";
                        String cloudSeqRs = "";

                        // For apps reported under a master, the cloud comes from getCloudMap keyed
                        // by the master id. If the map has no entry, the row keeps its joined
                        // cloud id but gets an empty cloud number and sequence. Apps without a
                        // master use the joined cloud columns directly.
                        if (StringUtils.isNotEmpty(appmasterid) && StringUtils.isNotEmpty(appmasterid.trim())) {
                            Cloud cloud = cloudMap.get(appmasterid);
                            if (null != cloud) {
                                cloudIdRs = cloud.getCloudId();
                                cloudNumRs = cloud.getCloudNumber();
                                cloudSeqRs = String.valueOf(cloud.getCloudSeq());
                            }
                        } else {
                            cloudNumRs = rs.getString("cloudnum");
                            cloudSeqRs = rs.getString("cloudseq");
                        }

                        // 体系树表单标识
                        String entityNumRs = rs.getString("fnumber");
                        // The fields are joined with four spaces, and every reader splits on the
                        // same separator, so no field value may contain it. Because the result is
                        // a HashSet, identical strings coming from several sources collapse into
                        // one entry.
                        String info = String.join("    ",
                                cloudSeqRs, cloudIdRs, cloudNumRs, appSeqStr, appIdRs, appNumRs, entityNumRs);
                        result.add(info);
                    }
                    return result;
                }
            });

            querySql.setLength(0);

            List<String> checkPermAllUserAppIdList = PermCommonUtil.getCheckPermAllUserAppIdList();
            // 全民应用id集合中排除校验权限的全民应用，剩余应用id作为排除条件
            Set<String> notCtrlPermAllUserAppIdSet = Sets.difference(allUserAppIdSet, new HashSet<>(checkPermAllUserAppIdList));

            // 查询发布应用与业务对象的关联关系，排除不作权限控制的全民应用
            querySql.append("SELECT fbizappid appid, fbizobjid entitynum FROM t_perm_bizobjapp ");
            querySql.append(" where fbizappid not in(").append(ListUtil.getSqlList(notCtrlPermAllUserAppIdSet)).append(')');
            // Each row links a published app id to a business object number. This set is the main
            // source of ordinary, non-all-user entities.
            publishAppDataSet = DB.queryDataSet("publishAppDataSet", DBRoute.permission, querySql.toString());

            // 查询应用及其所属云信息（排除有主应用的应用）
            querySql.setLength(0);
            querySql.append("SELECT app.fid appid, app.fnumber appnum, app.fseq appseq, cloud.fid cloudid, cloud.fnumber cloudnum, cloud.fseq cloudseq FROM t_meta_bizapp app ");
            querySql.append("LEFT JOIN t_meta_bizcloud cloud ON app.fbizcloudid = cloud.fid ");
            // Only deployed apps with no master are listed, each with its cloud. Here the
            // app-number filter is appended to the WHERE clause rather than to a join.
            querySql.append("WHERE (app.fmasterid is null OR app.fmasterid = ' ') AND app.fdeploystatus = '2' ").append("AND cloud.fid <> '2HGKCE94QELW' ").append(appNumFilter);
            appCloudDataSet = DB.queryDataSet("appCloudDataSet", DBRoute.meta, querySql.toString());

            // appCloudDataSet is consumed by the join with publishAppDataSet, so a copy is kept
            // for the all-user-app join further down.
            appCloudDataSetForAllUserApp = appCloudDataSet.copy();

            querySql.setLength(0);
            if (hasEnabledLayoutCheckPerm) {
                querySql.append("SELECT ent.fnumber entNum ");
                querySql.append(" FROM t_meta_formdesign ent ");
                querySql.append(" WHERE ent.fistemplate = '0' AND ent.fmodeltype <> 'ReportQueryListModel' ");
            } else {
                querySql.append("select ent.fid entNum ");
                querySql.append(" FROM t_meta_mainentityinfo ent ");
                querySql.append(" WHERE ent.fistemplate = '0' and ent.fmodeltype <> 'ReportQueryListModel' ");
            }
            entDataSet = DB.queryDataSet("entDataSet", DBRoute.meta, querySql.toString());
            // A copy is kept for the same reason: entDataSet and its copy each feed one of the two
            // joins below.
            entDataSetForAllUserApp = entDataSet.copy();

            // # 以publishAppDataSet 数据集为着手点进行信息补充
            publishAppDataSet = publishAppDataSet.join(appCloudDataSet)
                    .on("appid", "appid")
                    .select(new String[]{"entitynum"}
                            , new String[]{"appid", "appnum", "appseq", "cloudid", "cloudnum", "cloudseq"}).finish();
            publishAppDataSet = publishAppDataSet.join(entDataSet)
                    .on("entitynum", "entNum")
                    .select(new String[]{"entitynum", "appid", "appnum", "appseq", "cloudid", "cloudnum", "cloudseq"}, new String[0]).finish();
            // Rows without a cloud id or app id are skipped. The rest are added in the same
            // seven-field order as the strings built above.
            appendEntityInfo(entitySet, publishAppDataSet, allAppInfo);

            querySql.setLength(0);

            querySql.append("SELECT fappid appid, fentitynum entitynum FROM t_perm_alluserappent a ");
            // The all-user-app entity table is read without a filter and then joined the same two
            // ways. appendAllUserAppAuth keeps only checked entities whose owning app equals the
            // row's app.
            allUserAppDataSet = DB.queryDataSet("allUserAppDataSet", DBRoute.permission, querySql.toString());

            allUserAppDataSet = allUserAppDataSet.join(appCloudDataSetForAllUserApp)
                    .on("appid", "appid")
                    .select(new String[]{"entitynum"}
                            , new String[]{"appid", "appnum", "appseq", "cloudid", "cloudnum", "cloudseq"}).finish();

            allUserAppDataSet = allUserAppDataSet.join(entDataSetForAllUserApp)
                    .on("entitynum", "entNum")
                    .select(new String[]{"entitynum", "appid", "appnum", "appseq", "cloudid", "cloudnum", "cloudseq"}, new String[0]).finish();
            appendAllUserAppAuth(allUserAppDataSet, entitySet, allAppInfo);
            // 灰度信息
            getGrayInfoNode(entitySet, entityNumNameMap);

            Map<String, List<String>> entityPermItemMap = new HashMap(2000);

            // 非布局校验，根据实体绑定的权限项缓存构造
            if (!hasEnabledLayoutCheckPerm) {
                // Without layout checking, the cached entity-to-bound-item map is used as it is.
                // With layout checking, the map is built from getFuncPermDS rows, where entnum may
                // be a form number that inherits its entity's items. Each row adds one id, so an
                // item that comes back on two rows is listed twice.
                entityPermItemMap = FormHelper.getEntBindPermItemListMap();
            } else {
                funcPermDS = getFuncPermDS("FuncPermTreeUtil_getAllFuncPermTreeData");
                if(funcPermDS != null) {
                    while (funcPermDS.hasNext()) {
                        Row row = funcPermDS.next();
                        String formNum = row.getString("entnum");
                        String permItemId = row.getString("permitem_id");
                        entityPermItemMap.computeIfAbsent(formNum, k -> new ArrayList<>(20)).add(permItemId);
                    }
                }

            }
            // Sorting compares whole strings, so order follows the cloud sequence as text, then
            // cloud id, and so on. For example, a cloud sequence of "10" sorts before "9".
            List<String> permNodeDetail = entitySet.stream().sorted().collect(Collectors.toList());
            Map<String, Boolean> entForbidDataPermTreeMap = null;
            // The map stays null unless the hide flag is set. getFormShowOnTreeStatusMap then
            // fills it in place, and a null map makes the check in the loop a no-op.
            if (fieldDrSpecialLeftTreeHide) {
                entForbidDataPermTreeMap = new HashMap<>(8);
            }
            
            Map<String, String> formShowOnTreeStatusMap = new HashMap<>(8);
            Map<String, Object> formShowOnTreeStatusParaMap = new HashMap<>(8);
            // Only the first suitable dimension type is passed. getFormShowOnTreeStatusMap fills
            // formShowOnTreeStatusMap in place with "true" or "false" per entity number.
            formShowOnTreeStatusParaMap.put("dimension",suitableDimType[0]);
            formShowOnTreeStatusParaMap.put("dimDiffHide",dimDiffHide);
            PermCommonUtil.getFormShowOnTreeStatusMap(formShowOnTreeStatusParaMap, formShowOnTreeStatusMap, entForbidDataPermTreeMap);
        
            // 运行模式应用黑名单
            String appIdBlackList = StringUtils.isEmpty(RunModeServiceHelper.getAppIdFromBlacklist()) ? "" : RunModeServiceHelper.getAppIdFromBlacklist();
        
            ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
            Map<String, Set<String>> appEntMapRunModeBlackList = PermCommonUtil.getRunModeBlackList_AppEntMap();
            
            // 常规黑名单实体
            List<String> formBlackList_ = service.getFormBlackList();
            Set<String> formNumsFromStdBlackSet = null == formBlackList_ || formBlackList_.isEmpty() ? new HashSet<>(0) : new HashSet<>(formBlackList_);

            List<String> appIdBlackList_ = service.getAppIdBlackList();
            Set<String> appIdsInBlackSet = null == appIdBlackList_ || appIdBlackList_.isEmpty() ? new HashSet<>(0) : new HashSet<>(appIdBlackList_);

            // 判断系统级授权是否开启
            boolean enableSysAuthority = PermCommonUtil.isEnableSysAuthority();
            // 获取记录表中的系统类云或者系统类云类应用列表
            List<String> sysCloudAppList = AdminSchemeHelper.queryAllSysApp(false, false);
            // 获取系统类云或者云类应用列表,如果表为空，sysCloudApp默认为空
            Set<String> sysCloudApp = null == sysCloudAppList ? new HashSet<>(0) : new HashSet<>(sysCloudAppList);
            // 当前管理员负责的应用，adminChargeApps默认为空
            Long curUserId = RequestContext.get().getCurrUserId();

            Map<String, Object> paraMap = new HashMap<>(8);
            paraMap.put("sysCloudApp", sysCloudApp);
            // The system-class app set is passed along with the user id, so the admin's charge
            // apps are computed with those apps in view.
            List<String> adminChargeAppList = PermissionServiceHelper.getAdminChargeApps(curUserId, paraMap);

            Set<String> adminChargeApps = null == adminChargeAppList ? new HashSet<>(0) : new HashSet<>(adminChargeAppList);
            // 移除未作权限控制的全民应用
            if (notCheckPermAllUserAppIds != null && !notCheckPermAllUserAppIds.isEmpty()) {
                // All-user apps without permission control are taken out of the admin's apps.
                // Unless the special-user flag is set, their entities are therefore never shown.
                adminChargeApps.removeAll(notCheckPermAllUserAppIds);
            }
            // 是否对特殊用户显示
            boolean showForSpecial = false;
            String showForSpecialUser = null == this.pageCache || StringUtils.isEmpty(this.pageCache.get("FormShowParam_ShowForSpecialUser")) ? null : this.pageCache.get("FormShowParam_ShowForSpecialUser");
            // Only the exact string "true" in "FormShowParam_ShowForSpecialUser" turns on special
            // mode. In that mode the admin-charge-app filter is skipped.
            if ("true".equals(showForSpecialUser)) {
                showForSpecial = true;
            }
            // 获取当前管理员有权限访问的系统类应用实体及权限项
            Map<String, Object> adminSysPermTwoMap = AdminPermCache.getAdminSysPermTwoMap(curUserId);
            // 2个map有一个不为空，就要过滤
            Map<String, Set<String>> adminSysAppEntSetMap = null;
            Map<String, Set<String>> adminSysEntPermItemSetMap = null;
            // Both maps narrow system-class apps for this admin. A missing or empty map means no
            // narrowing on that dimension.
            if (adminSysPermTwoMap != null) {
                adminSysAppEntSetMap = (Map<String, Set<String>>) adminSysPermTwoMap.get("adminSysAppEntSetMap");
                adminSysEntPermItemSetMap = (Map<String, Set<String>>) adminSysPermTwoMap.get("adminSysEntPermItemSetMap");
            }
            Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
            if (disabledCloudIds == null) {
                disabledCloudIds = new HashSet<>(16);
            }
            Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
            if (disabledAppIds == null) {
                disabledAppIds = new HashSet<>(16);
            }

            Set<String> excludeHRAppIds = AppHelper.getExcludeHRAppIds();
            // HR apps are merged into the disabled-app set when excludeHRApp is true, which is
            // also its default. From then on they are hidden by the same disabled-app test as apps
            // disabled in management.
            if (excludeHRApp && excludeHRAppIds != null && !excludeHRAppIds.isEmpty()) {
                disabledAppIds.addAll(excludeHRAppIds);
            }

            List<String> dataBeanInfos = new ArrayList<>(permNodeDetail.size());
            // key: appId|entityNum, value: 节点信息
            Map<String, String> allPermNodeInfoMap = getAllPermNodeInfoMap();
            Map<String, String> allEntityInfoMap = getAllEntityInfoMap();
            // 获取用户类型匹配的应用ID
            Set<String> matchUserTypeAppIds = this.getMatchUserTypeAppIds();

            /*
              实体相关信息
              0-云seq;1-云Id;2-云标识;3-应用seq;4-应用Id;5-应用标识;6-实体标识
             */
            for (String permNode : permNodeDetail) {
                // The string is rebuilt for output with cloud number before cloud id, app number
                // before app id, and the entity name appended. This gives the layout 0 cloud seq,
                // 1 cloud number, 2 cloud id, 3 app seq, 4 app number, 5 app id, 6 entity number,
                // 7 name, which processData and rebuildTree read.
                String[] arr = permNode.split("    ");
                if (arr.length < 7) {
                    continue;
                }
                String cloudSeq = arr[0];
                String cloudId = arr[1];
                String cloudNum = arr[2];
                String appId = arr[4];
                String appNum = arr[5];

                // The app sequence is resolved again through the metadata cache, so an entry that
                // came in with a stale or empty sequence gets the cached one.
                String appSeq = AppHelper.getAppSeqStr(allAppInfo, arr[3], appNum);
                String entityNum = arr[6];
                // If the entity has no name in the map, String.join writes the text "null" as
                // field 7. rebuildTree and commonAddNode look names up again rather than reading
                // that field.
                String entityName = entityNumNameMap.get(entityNum);
                if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(entityNum)) {
                    // 必需参数为空时不处理
                    continue;
                }
                
                // 跳过用户组和用户组管理员实体
                if (Objects.equals("perm_admingroup", entityNum) || Objects.equals("perm_useradmingroup", entityNum)) {
                    continue;
                }

                // 应用与用户类型不匹配则不显示
                if (matchUserTypeAppIds != null && !matchUserTypeAppIds.contains(appId)) {
                    continue;
                }

                // appid|entitynum
                String permInfo = String.join("    ", cloudSeq, cloudNum, cloudId, appSeq,
                        appNum, appId, entityNum, entityName);
                // This map is filled before the visibility filters below. Entities hidden from the
                // tree still have info here, and getPermItemNodeInfo uses it when resolving
                // already-assigned items.
                allEntityInfoMap.put(appId + '|' + entityNum, permInfo);
                if (null != entForbidDataPermTreeMap && null != entForbidDataPermTreeMap.get(entityNum) && entForbidDataPermTreeMap.get(entityNum)) {
                    // 该实体禁止在左树分配数据权限
                    continue;
                }

                // 停用的云或应用不展示到左树
                if (disabledCloudIds.contains(cloudId) || disabledAppIds.contains(appId)) {
                    continue;
                }
                // 黑名单中的应用不展示
                if (appIdBlackList.contains(appId) || appIdsInBlackSet.contains(appId)) {
                    continue;
                }
                // 运行模式黑名单中的实体不展示
                Set<String> entityNums_RunModeblackList = appEntMapRunModeBlackList.get(appId);
                if ((null != entityNums_RunModeblackList && entityNums_RunModeblackList.contains(entityNum))) {
                    continue;
                }
                // 常规黑名单中的实体不展示
                if (formNumsFromStdBlackSet.contains(entityNum)) {
                    continue;
                }

                // 非特殊用户只展示当前管理员负责的应用
                if (!showForSpecial && !adminChargeApps.contains(appId)) {
                    continue;
                }
                // 表单配置为不展示到左树 true-显示; false-隐藏
                if ("false".equals(formShowOnTreeStatusMap.get(entityNum))) {
                    continue;
                }

                // An entity with no assignable items never becomes a node, even when every filter
                // above lets it through.
                List<String> entityPermItem = entityPermItemMap.get(entityNum);
                if (CollectionUtils.isEmpty(entityPermItem)) {
                    continue;
                }
                // 未开启系统级授权时按需过滤系统类应用
                if (filterBySysCloudApp && !enableSysAuthority && sysCloudApp.contains(appId)) {
                    continue;
                }

                // When system authority is on, system-class apps are narrowed per admin. The
                // entity must be in the admin's set for that app, and its assignable items are
                // replaced by the admin's item set. For example, items [a, b, c] with an admin set
                // {b} are cached as "b". An empty admin set removes the entity altogether.
                if (enableSysAuthority && sysCloudApp.contains(appId)) {

                    if (adminSysAppEntSetMap != null && !adminSysAppEntSetMap.isEmpty()) {
                        // 如果为空,表示当前管理员有全部云类应用的权限，不做过滤
                        Set<String> adminSysEntSet = adminSysAppEntSetMap.get(appId);
                        if (null == adminSysEntSet || !adminSysEntSet.contains(entityNum)) {
                            continue;
                        }
                    }
                    if (adminSysEntPermItemSetMap != null && !adminSysEntPermItemSetMap.isEmpty()) {
                        Set<String> adminSysPermItemSet = adminSysEntPermItemSetMap.get(entityNum);
                        if (CollectionUtils.isEmpty(adminSysPermItemSet)) {
                            entityPermItemMap.remove(entityNum);
                            continue;
                        }
                        entityPermItemMap.put(entityNum, new ArrayList<>(adminSysPermItemSet));
                    }
                }

                // Only entities that pass every filter get an entry here. commonAddNode reads this
                // map, so the function-permission tree can only expand entities that are visible.
                allPermNodeInfoMap.put(appId + '|' + entityNum, permInfo);

                dataBeanInfos.add(permInfo);
            }

            // Each item list becomes a comma-joined string, for example ["p1","p2"] becomes
            // "p1,p2". Entities removed during the loop are absent, and entities that were
            // filtered out for other reasons keep their lists.
            Map<String, String> entityPermItemFinalMap = new HashMap(entityPermItemMap.size());
            // 权限项列表转为逗号分隔的字符串
            for (Map.Entry<String, List<String>> entry : entityPermItemMap.entrySet()) {
                String key = entry.getKey();
                String permItems = String.join(",", entry.getValue());
                entityPermItemFinalMap.put(key, permItems);
            }
            // 实体可分配权限项及节点信息放入页面缓存
            if (null != this.pageCache) {
                putEntityAssignablePermItemMap(entityPermItemFinalMap);
                putAllPermNodeInfoMap(allPermNodeInfoMap);
                putAllEntityInfoMap(allEntityInfoMap);
            }
            return dataBeanInfos;
        } catch (Exception e) {
            // Any failure, including SQL and data set errors, is logged and rethrown unchecked.
            // The finally block still closes the data sets.
            logger.warn("FuncPermTreeUtil.getAllFuncPermTreeData error", e);
            throw new RuntimeException(e);
        } finally {
            PermCommonUtil.closeDataSet(
                    publishAppDataSet,
                    allUserAppDataSet,
                    entDataSet,
                    appCloudDataSet,
                    funcPermDS,
                    entDataSetForAllUserApp,
                    appCloudDataSetForAllUserApp,
                    funcPermDS
            );
        }
    }

    /**
     * Reads every function-permission row with its item number and id. entid and entnum are the
     * entity type id and number, and distinct drops repeated rows. The prefix keeps data set names
     * apart between callers.
     */
    private DataSet getFuncPermDS_for_entity(String algoKeyPrefix) {
        StringBuilder funcPermSql = new StringBuilder();
        funcPermSql.append("select funcperm.fdentitytypeid entid,  funcperm.fentitytypeid entnum, ")
                .append(" permitem.fnumber permitem_num, permitem.fid permitem_id ")
                .append(" from t_perm_functionperm funcperm ")
                .append(" INNER JOIN t_perm_permitem permitem ON permitem.FID = funcperm.FPERMITEMID ");
        return DB.queryDataSet(algoKeyPrefix + "funcPermDS", DBRoute.permission, funcPermSql.toString(), null)
                .distinct();
    }

    /**
     * 获取功能权限数据集；启用布局校验时，为校验权限的表单补充其实体的权限项
     *
     * @param algoKeyPrefix
     * @return
     */
    public DataSet getFuncPermDS(String algoKeyPrefix) {
        boolean hasEnabledLayoutCheckPerm = PermCommonUtil.hasEnabledLayoutCheckPerm();

        // Without layout checking, the rows come from entities only, with no form rows added.
        if (!hasEnabledLayoutCheckPerm) {
            return getFuncPermDS_for_entity(algoKeyPrefix);
        }

        Set<String> allCheckPermLayoutNums = FormHelper.getCheckPermLayoutNums();
        // Rows whose fid differs from fentityid are forms that sit on an entity. Only forms listed
        // by getCheckPermLayoutNums are kept, mapped as form number to [form id, entity id].
        String allFormIdEntIdMapSql = "select fid, fnumber, fentityid from t_meta_formdesign where fid <> fentityid  and ftype = '0'  ";
        Map<String, String[]> allFormIdEntIdMap = DB.query(DBRoute.meta, allFormIdEntIdMapSql, new ResultSetHandler<Map<String, String[]>>() {
            @Override
            public Map<String, String[]> handle(ResultSet rs) throws Exception {
                Map<String, String[]> map = new HashMap(8);
                while (rs.next()) {
                    String formId = rs.getString("fid");
                    String formNum = rs.getString("fnumber");
                    boolean enableLayoutCheckPerm = allCheckPermLayoutNums.contains(formNum);
                    if (!enableLayoutCheckPerm) {
                        continue;
                    }
                    String entityId = rs.getString("fentityid");
                    map.put(formNum, new String[]{formId, entityId});
                }
                return map;
            }
        });

        Algo algo = Algo.create(algoKeyPrefix + "getFormAndEntMap");
        List<Field> permFields = new ArrayList(2);
        permFields.add(new Field("formnum", DataType.StringType));
        permFields.add(new Field("formid", DataType.StringType));
        permFields.add(new Field("entityid", DataType.StringType));
        RowMeta rowMeta = new RowMeta(permFields.toArray(new Field[0]));
        // The map is turned into an in-memory data set so it can be joined with the permission
        // rows by entity id.
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        for (Map.Entry<String, String[]> entry : allFormIdEntIdMap.entrySet()) {
            String[] valueArr = entry.getValue();
            if (valueArr == null || valueArr.length < 2) {
                continue;
            }
            builder.append(new Object[]{entry.getKey(), valueArr[0], valueArr[1]});
        }
        DataSet formNumEntId_DS = builder.build();

        DataSet funcPermDS = getFuncPermDS_for_entity(algoKeyPrefix);
        // # 按实体id关联，为表单补充其实体的权限项
        DataSet supplyFormPermItemFromEnt_DS = funcPermDS.copy().join(formNumEntId_DS)
                .on("entid", "entityid")
                .select(new String[]{"formid", "formnum", "permitem_num", "permitem_id"}).finish();

        return funcPermDS.union(supplyFormPermItemFromEnt_DS);
    }

    private static void appendAllUserAppAuth(DataSet allUserAppDataSet, Set<String> entitySet, Map<String, AppInfo> allAppInfo) {
        // 通过实体找其所属应用
        Set<String> checkPermAllUserEntNumSet = PermCommonUtil.getCheckPermAllUserEntNumSet();
        // Only entities that are permission-checked for all-user apps get an owning app here.
        // Every other row is skipped in the loop.
        Map<String, String> appIdByFormNum = FormHelper.getAppIdByFormNum(new ArrayList<>(checkPermAllUserEntNumSet));

        while (allUserAppDataSet.hasNext()) {
            Row next = allUserAppDataSet.next();
            String entityNum = next.getString("entitynum");
            // 找不到实体所属应用时跳过
            String oriAppId = appIdByFormNum.get(entityNum);
            if (StringUtils.isEmpty(oriAppId)) {
                continue;
            }
            String appNum = next.getString("appnum");
            // The app sequence prefers the metadata cache entry for the app number. It falls back
            // to the row's appseq, and then to "0" when that is empty.
            String appSeq = "0";
            AppInfo appInfo = allAppInfo.get(appNum);
            if (appInfo != null) {
                Short seq = appInfo.getSeq();
                if (seq != null) {
                    appSeq = seq.toString();
                }
            } else {
                appSeq = next.getString("appseq");
            }
            if (StringUtils.isEmpty(appSeq)) {
                appSeq = "0";
            }
            String appId = next.getString("appid");

            // An entity is kept only under the app that owns it, so a row that links it to another
            // all-user app is ignored.
            if (!Objects.equals(oriAppId, appId)) {
                continue;
            }

            String cloudSeq = next.getString("cloudseq");
            String cloudNum = next.getString("cloudnum");
            String cloudId = next.getString("cloudid");
            if (StringUtils.isEmpty(cloudId)) {
                continue;
            }

            // Field order matches the seven-field strings built from the main query, so these
            // entries sort and parse the same way.
            String info = String.join("    ", cloudSeq, cloudId, cloudNum, appSeq, appId, appNum, entityNum);
            entitySet.add(info);
        }
    }

    /**
     * Returns an empty builder for an empty input. A comma-separated list becomes an IN clause,
     * and a single number becomes an equality test. Single quotes are doubled inside the values.
     */
    private StringBuilder appendAppNumFilter(String appNum) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isEmpty(appNum)) {
            return sb;
        }
        // For example, "A,,B" gives " and app.fnumber in('A','B') ". The empty middle element is
        // skipped, but the comma after "A" is added at index 0 before the skip.
        if (appNum.contains(",")) {
            String[] appNumArr = appNum.split(",");
            sb.append(" and app.fnumber in(");
            for (int i = 0; i < appNumArr.length; i++) {
                if (StringUtils.isEmpty(appNumArr[i])) {
                    continue;
                }
                sb.append('\'').append(appNumArr[i].trim().replace("'", "''")).append('\'');
                if (i != appNumArr.length - 1) {
                    sb.append(',');
                }
            }
            sb.append(") ");
        } else if (!"BASE".equals(appNum) && !"SCP".equals(appNum)) {
            sb.append(" and app.fnumber = '").append(appNum.replace("'", "''")).append("' ");
        }
        return sb;
    }

    /**
     * 按应用对应的用户类型及被授权用户的用户类型拼接应用过滤条件
     *
     * @param appNum 应用编码
     * @param sb     用于拼接
     * @return appendUserTypeFilter
     */
    private StringBuilder appendUserTypeFilter(String appNum, StringBuilder sb) {
        // User types are collected from the app number's fixed list, from the usertype field of
        // the user in "paramUserId", and from UserHelper.getUserTypeMap for that user. Empty
        // pieces are dropped.
        Set<String> finalUserTypeSet = new HashSet(8);
        String userTypes = getUserTypesByAppNum(appNum);
        if (userTypes != null && StringUtils.isNotEmpty(userTypes)) {
            String[] split = userTypes.split(",");
            if (null != split && split.length > 0) {
                finalUserTypeSet.addAll(Arrays.stream(split).filter(x -> StringUtils.isNotEmpty(x)).collect(Collectors.toSet()));
            }
        }
        String userIdStr = this.pageCache.get("paramUserId");
        // 被授权用户的用户类型也要匹配
        if (StringUtils.isNotEmpty(userIdStr)) {
            // Long.valueOf throws on a value that is not numeric, and that exception reaches the
            // caller of getMatchUserTypeAppIds.
            Long userIdL = Long.valueOf(userIdStr);
            DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userIdL, "bos_user", "usertype, usertypes");
            if (user != null) {
                String toBeAssignUser_Types = user.getString("usertype");
                if (StringUtils.isNotEmpty(toBeAssignUser_Types)) {
                    finalUserTypeSet.addAll(Arrays.stream(toBeAssignUser_Types.split(",")).filter(x -> StringUtils.isNotEmpty(x)).collect(Collectors.toSet()));
                }
                Map<Long, Set<String>> userTypeMap = UserHelper.getUserTypeMap(Sets.newHashSet(userIdL));
                if (null != userTypeMap && !userTypeMap.isEmpty()) {
                    Set<String> userType = userTypeMap.get(userIdL);
                    if (null != userType && !userType.isEmpty()) {
                        finalUserTypeSet.addAll(userType);
                    }
                }
            }
        }

        // 如果不包含 直接返回
        if (null == finalUserTypeSet || finalUserTypeSet.isEmpty()) {
            return sb;
        }
        // 有用户类型，则需要根据用户类型过滤
        int index = 0;
        sb.append(" AND (");
        for (String userType : finalUserTypeSet) {
            if (index != 0) {
                sb.append(" OR ");
            }
            // Each type matches fusertype as a comma-separated list: an exact value, the first
            // item, the last item, or a middle item. For example, type 3 matches "3", "3,5", "1,3"
            // and "1,3,5". All types are joined with OR inside one AND group.
            sb.append(" app.fusertype = '").append(userType).append("' ")
                    .append(" OR app.fusertype like '").append(userType).append(",%' ")
                    .append(" OR app.fusertype like '%,").append(userType).append("' ")
                    .append(" OR app.fusertype like '%,").append(userType).append(",%' ");
            index++;
        }
        sb.append(')');
        return sb;
    }

    /**
     * 基于当前应用使用
     *
     * @param pAppNum 应用编码
     * @return 用户类型
     */
    public static String getUserTypesByAppNum(String pAppNum) {
        // Returns the fixed user-type lists for these two app numbers and null for every other
        // number, so callers must handle null.
        if ("BASE".equals(pAppNum)) {
            return "1,5";
        } else if ("SCP".equals(pAppNum)) {
            return "3";
        }
        return null;
    }

    /**
     * 补充灰度应用下的表单节点信息
     *
     * @param entitySet
     */
    private void getGrayInfoNode(Set<String> entitySet, Map<String, String> entityNumNameMap) {
        // GrayStrategy maps each of the user's gray app numbers to a gray group. An empty map ends
        // the method with nothing added.
        String assignPermUserId = this.pageCache.get("paramUserId");
        String accountId = RequestContext.get().getAccountId();
        // 所有应用编码-(灰度组)编码map ['SCP': 'xxx', 'BOS': 'xxx']
        Map<String, String> appNumAndGroupMap = GrayStrategy.getUserAppGroup(assignPermUserId, accountId);

        if (CollectionUtils.isEmpty(appNumAndGroupMap)) {
            logger.debug(assignPermUserId + " : Empty (appNumAndGroupMap)");
            return;
        }

        String sql = "SELECT fid, fseq, fnumber FROM t_meta_bizcloud ";
        // Cloud清单 key: fid, data: fseq fid fnumber
        Map<String, String> cloudInfoMap = DB.query(DBRoute.meta, sql, rs -> {
            Map<String, String> cloudInfoResult = new HashMap<>(16);
            while (rs.next()) {
                String cloudId = rs.getString("fid");
                String seq = rs.getString("fseq");
                String number = rs.getString("fnumber");
                cloudInfoResult.put(cloudId, String.join("    ", seq, cloudId, number));
            }
            return cloudInfoResult;
        });
        // 灰度用户所有应用编码集合
        Set<String> userGrayAppNums = appNumAndGroupMap.keySet();
        // 临时变量，存放去重后的灰度组
        Set<String> appGroups = new HashSet<>(8);
        // 加载灰度应用列表
        List<AppInfo> loadGrayAppInfoList = PermGrayHelper.loadGrayAppInfoList();
        // 应用编码-(灰度组)编码map ['SCP': 'xxx', 'BOS': 'xxx']  去重存入数组
        appGroups.addAll(appNumAndGroupMap.values());

        // Each distinct group is loaded once. A form is kept only when its app number is one of
        // the user's gray apps, that app is in the gray app list, and its cloud exists in
        // cloudInfoMap.
        for (String appGroup : appGroups) {
            // 根据灰度组 加载灰度表单
            List<FormConfig> formConfigs = PermGrayHelper.loadGrayFormConfigList(appGroup);
            for (FormConfig fc : formConfigs) {
                String tempAppNum = fc.getBizAppNumber();
                String entityNum = fc.getEntityTypeId();
                if (StringUtils.isEmpty(tempAppNum) || !userGrayAppNums.contains(tempAppNum)) {
                    continue;
                }
                AppInfo appInfo = PermGrayHelper.findGrayAppInfoByNum(tempAppNum, loadGrayAppInfoList);
                if (appInfo == null) {
                    continue;
                }

                String appCloudId = appInfo.getCloudId();
                String cloudInfo = cloudInfoMap.get(appCloudId);
                if (StringUtils.isEmpty(cloudInfo)) {
                    continue;
                }
                String appId = appInfo.getId();
                String appNum = appInfo.getNumber();
                String appSeq = String.valueOf(appInfo.getSeq());
                String entityName = entityNumNameMap.get(entityNum);
                // The string is cloud seq, cloud id, cloud number, app seq, app id, app number,
                // entity number, name: the query order of entitySet, with the name after it. A
                // missing entity name is written as the text "null".
                String permInfo = String.join("    ", cloudInfo, appSeq, appId, appNum, entityNum, entityName);
                entitySet.add(permInfo);
            }
        }
    }

    /**
     * 将数据集中的实体信息补充到结果集合
     */
    private void appendEntityInfo(Set<String> entitySet, DataSet dataSet, Map<String, AppInfo> allAppInfo) {
        // The data set is read once, to its end. The app sequence prefers the metadata cache by
        // app number and otherwise uses the row value, with "0" when both are empty.
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            String cloudId = next.getString("cloudid");

            if (StringUtils.isEmpty(cloudId)) {
                continue;
            }
            String appNum = next.getString("appnum");
            AppInfo appInfo = allAppInfo.get(appNum);
            String appSeq = "0";
            if (appInfo != null) {
                Short seq = appInfo.getSeq();
                if (seq != null) {
                    appSeq = seq.toString();
                }
            } else {
                appSeq = next.getString("appseq");
            }
            if (StringUtils.isEmpty(appSeq)) {
                appSeq = "0";
            }

            String cloudSeq = next.getString("cloudseq");
            String cloudNum = next.getString("cloudnum");
            String appId = next.getString("appid");

            if (StringUtils.isEmpty(appId)) {
                continue;
            }
            String entityNum = next.getString("entitynum");

            // Rows without a cloud id or app id were skipped above. Cloud number and sequence are
            // copied as they are and may be empty.
            String info = String.join("    ", cloudSeq, cloudId, cloudNum, appSeq, appId, appNum, entityNum);
            entitySet.add(info);
        }
    }

    public void initFuncPermLeftTree(TreeView tv, String dimType, boolean showNum) {

        String treeViewKey = tv.getKey();
        // A stored search result takes priority. The tree is rebuilt from those info strings
        // without item nodes being added on expansion.
        String searchMode = this.pageCache.getBigObject("allFuncPermTreeSearchMode");
        // 搜索模式下直接用搜索结果重建树
        if (StringUtils.isNotEmpty(searchMode)) {
            List<String> searchInfos = SerializationUtils.fromJsonStringToList(searchMode, String.class);
            rebuildTree(treeViewKey, tv, searchInfos, true, showNum);
            return;
        }

        tv.deleteAllNodes();

        // A root node stored under the tree view key is reused, so tree data is queried only once
        // per page until that key is cleared.
        String rootNodeStr = this.pageCache.getBigObject(treeViewKey);
        if (StringUtils.isNotEmpty(rootNodeStr)) {
            TreeNode rootNode = SerializationUtils.fromJsonString(rootNodeStr, TreeNode.class);
            tv.addNode(rootNode);
            return;
        }
        // For the left tree, dimDiffHide is fixed at "1" and system-class apps are filtered when
        // system authority is off.
        Map<String, Object> allFunPermTreeParaMap = new HashMap<>();
        allFunPermTreeParaMap.put("dimType", dimType);
        allFunPermTreeParaMap.put("dimDiffHide", "1");
        allFunPermTreeParaMap.put("filterBySysCloudApp", true);
        List<String> dataBeanInfos = getAllFuncPermTreeData(allFunPermTreeParaMap);

        Map<String, Map<String, List<String>>> dataResource = new HashMap<>(16);
        processData(true, dataResource, dataBeanInfos);
        // dataResource is stored under the dimension type, not the tree key, so every tree of the
        // same dimension shares it.
        this.pageCache.putBigObject(dimType, SerializationUtils.toJsonString(dataResource));

        TreeNode rootNode = ConstantsHelper.getTreeRootNode(true, ConstantsHelper.getFuncPerm());
        rootNode.setIsOpened(true);
        tv.addNode(rootNode);

        // Only cloud nodes are added here. commonAddNode adds apps, entities and items from the
        // same dataResource when nodes are expanded.
        createCloudNodes(rootNode, dataResource, showNum);

        // The root is stored after its cloud children are attached, so a later call restores the
        // same first level.
        this.pageCache.putBigObject(treeViewKey, SerializationUtils.toJsonString(rootNode));
    }

    /**
     * 根据搜索结果重建树
     */
    public void rebuildTree(String treeView, TreeView tv, List<String> searchInfos, boolean funcPermTree, boolean showNum) {

        TreeNode rootNode;
        // Each known tree key gets its own root label, and an unknown key returns before the tree
        // is cleared.
        switch (treeView) {
            case "tree_allfunctionperm":
                rootNode = ConstantsHelper.getTreeRootNode(false, ConstantsHelper.getFuncPerm());
                break;
            case "tree_datarule":
                rootNode = ConstantsHelper.getTreeRootNode(false, ConstantsHelper.getAssignObj());
                break;
            case "tree_funcperm":
            case "tree_disfunperm":
            case "tree_fieldperm":
            case "tree_dataperm":
                rootNode = ConstantsHelper.getTreeRootNode(false, ConstantsHelper.getAllreadyAssignDesc());
                break;
            default:
                return;
        }
        rootNode.setIsOpened(true);

        tv.deleteAllNodes();
        tv.addNode(rootNode);

        Map<String, String> cloudNameMap = this.getCloudNameMap();
        Map<String, String> cloudNumberMap = this.getCloudNumberMap();

        Map<String, String> appNameMap = this.getAppNameMap();
        Map<String, String> entityNumNameMap = this.getEntityNumNameMap();

        Map<String, String> permItemIdNameMap = this.getPermItemIdNameMap();

        // Search strings use the ten-field layout. Consecutive strings for the same cloud, app and
        // entity share one entity node, and later strings add only item nodes to it.
        if (!CollectionUtils.isEmpty(searchInfos)) {
            String lastKey = "";
            String lastEntityNode = "";
            String key;
            TreeNode cloudNode = null;
            TreeNode appNode = null;
            TreeNode entityNode = null;
            String entityNodeId = "";
            /*
              关键信息0-seq,1-云编码,2-云Id,3-卡片应用seq,4-卡片应用编码,5-卡片应用id,6-卡片标识,7-卡片名称,8-权限项编码,9-权限项id
             */
            for (String searchInfo : searchInfos) {
                String[] arr = searchInfo.split("    ");
                String cloudId = arr[2];
                // The same fixed cloud id excluded by the queries in getAllFuncPermTreeData is
                // skipped here.
                if ("2HGKCE94QELW".equals(cloudId)) {
                    continue;
                }
                String appId = arr[5];
                String entityNum = arr[6];
                key = cloudId + '_' + appId + '_' + entityNum;
                if (!lastKey.equals(key)) {
                    lastKey = key;

                    String cloudNodeId = "cloud#" + cloudId;
                    // Cloud and app nodes are looked up before they are created, so strings from
                    // other entities under the same cloud or app reuse the existing nodes.
                    cloudNode = rootNode.getTreeNode(cloudNodeId);
                    if (cloudNode == null) {
                        String cloudName = cloudNameMap.get(cloudId);
                        String cloudNumber = cloudNumberMap.get(cloudId);
                        if (StringUtils.isEmpty(cloudName)) {
                            cloudName = cloudNumber;
                        } else {
                            if (showNum) {
                                cloudName = cloudName + '(' + cloudNumber + ')';
                            }
                        }
                        cloudNode = new TreeNode("-1", cloudNodeId, cloudName);
                        cloudNode.setIsOpened(true);
                        rootNode.addChild(cloudNode);
                    }

                    String appNodeId = "app#" + appId;
                    appNode = cloudNode.getTreeNode(appNodeId);
                    if (appNode == null) {
                        String appName = appNameMap.get(appId);
                        if (StringUtils.isEmpty(appName)) {
                            appName = appId;
                        }
                        if (showNum) {
                            String appNumber = StringUtils.isEmpty(arr[4]) ? "NotFound" : arr[4];
                            appName = appName + '(' + appNumber + ')';
                        }
                        appNode = new TreeNode(cloudNodeId, appNodeId, appName);
                        appNode.setIsOpened(true);
                        cloudNode.addChild(appNode);
                    }

                    // KEY：实体+应用ID
                    entityNodeId = "entity#" + entityNum + '@' + appId;
                    // In the function-permission tree, a new key whose entity node id equals the
                    // previous one is skipped entirely, including its item. Other trees always
                    // look up or create the entity node.
                    if (lastEntityNode.equals("") || !lastEntityNode.equals(entityNodeId) || !funcPermTree) {
                        lastEntityNode = entityNodeId;

                        entityNode = appNode.getTreeNode(entityNodeId);
                        if (entityNode == null) {
                            String entityName = entityNumNameMap.get(entityNum);
                            if (StringUtils.isEmpty(entityName)) {
                                // 没有实体名称就用实体标识作名称
                                entityName = entityNum;
                                // Without a name, the number becomes the label and the shown
                                // number becomes "NotFound". For example, number E1 with showNum
                                // displays "E1(NotFound)". The item id below therefore uses arr[6]
                                // rather than entityNum.
                                entityNum = "NotFound";
                            }
                            if (showNum) {
                                entityName = entityName + '(' + entityNum + ')';
                            }
                            entityNode = new TreeNode(appNodeId, entityNodeId, entityName);
                            appNode.addChild(entityNode);
                        }
                    } else {
                        continue;
                    }
                }

                if (funcPermTree) {
                    if (arr.length < 10) {
                        // 防一手数组越界
                        logger.debug("arr[]:" + Arrays.toString(arr));
                        continue;
                    }

                    String permItemId = arr[9];
                    // The item node id has the form permitem#itemId@entityNumber|appId, which is
                    // the same shape processData and commonAddNode use.
                    String permItemNodeId = "permitem#" + permItemId + '@' + arr[6] + '|' + appId;
                    String permItemName = permItemIdNameMap.get(permItemId);
                    String permItemNumber = arr[8];
                    if (StringUtils.isEmpty(permItemName)) {
                        permItemName = permItemNumber;
                    } else {
                        if (showNum) {
                            permItemName = permItemName + '(' + permItemNumber + ')';
                        }
                    }
                    TreeNode permItemNode = new TreeNode(entityNodeId, permItemNodeId, permItemName);
                    entityNode.addChild(permItemNode);
                }
            }
        }
    }

    /**
     * createCloudNodes
     *
     * @param rootNode
     * @param dataResource
     */
    public void createCloudNodes(TreeNode rootNode, Map<String, Map<String, List<String>>> dataResource, boolean showNum) {
        if (CollectionUtils.isEmpty(dataResource)) {
            return;
        }
        Map<String, String> cloudNameMap = this.getCloudNameMap();
        Map<String, String> cloudNumberMap = this.getCloudNumberMap();

        int index;
        // Cloud keys come from processData's "root#" map under "-1", in first-seen order. The id
        // is the text after the last '#', so "cloud#C1" gives "C1".
        List<String> cloudInfos = dataResource.get("root#").get("-1");
        for (String cloudInfo : cloudInfos) {
            index = cloudInfo.lastIndexOf('#');
            String cloudId = cloudInfo.substring(index + 1);
            // The same fixed cloud id excluded elsewhere in this class is never shown.
            if ("2HGKCE94QELW".equals(cloudId)) {
                continue;
            }
            String cloudName = cloudNameMap.get(cloudId);
            String cloudNumber = cloudNumberMap.get(cloudId);
            if (StringUtils.isEmpty(cloudName)) {
                cloudName = cloudNumber;

            } else {
                if (showNum) {
                    cloudName = cloudName + '(' + cloudNumber + ')';
                }
            }
            // The node id is the full cloud key, and commonAddNode later looks up the cloud's apps
            // under that key.
            TreeNode cloudNode = new TreeNode("-1", cloudInfo, cloudName, true);
            rootNode.addChild(cloudNode);
        }
    }

    /**
     * 展开节点时添加其子节点（云下应用、应用下实体、实体下权限项）
     *
     * @param nodeId
     * @param dataResource
     */
    public void commonAddNode(TreeView tv, String nodeId, Map<String, Map<String, List<String>>> dataResource
            , boolean showNum) {

        List<String> checkedNodeIds = tv.getTreeState().getCheckedNodeIds();
        List<TreeNode> nodes = null;
        List<String> appInfos;
        List<String> entityInfos;
        String appName;
        String entityName;
        String entityNum;

        // The children of a checked node are made checkable and checked too. Otherwise they are
        // not checkable.
        boolean checkFlag = checkedNodeIds.contains(nodeId);
        if (nodeId.startsWith("cloud#")) {
            Map<String, String> appNumberMap = getAppNumberMap();
            Map<String, AppInfo> allAppInfo = AppMetadataCache.getAllAppInfo();
            AppInfo tempAppInfo;
            // The apps come from dataResource under the expanded cloud key. A cloud key missing
            // from dataResource makes this lookup fail.
            appInfos = dataResource.get("cloud#").get(nodeId);
            nodes = new ArrayList<>(appInfos.size());
            for (String appInfo : appInfos) {
                int index = appInfo.lastIndexOf('#');
                String appId = appInfo.substring(index + 1);
                // A fixed app id is never shown under any cloud.
                if ("2HGKTA7HH43C".equals(appId)) {
                    continue;
                }
                appName = "";
                // App ids are resolved to numbers first, because the metadata cache is keyed by
                // app number. Apps that cannot be resolved show their id.
                String orgnlAppNum = appNumberMap.get(appId);
                tempAppInfo = allAppInfo.get(orgnlAppNum);
                if (tempAppInfo != null) {
                    appName = tempAppInfo.getName().getLocaleValue();
                    String appNumber = tempAppInfo.getNumber();
                    if (StringUtils.isEmpty(appName)) {
                        appName = appNumber;
                    } else {
                        if (showNum) {
                            appName = appName + '(' + appNumber + ')';
                        }
                    }
                } else {
                    appName = appId;
                }
                TreeNode appNode = new TreeNode(nodeId, appInfo, appName, true);
                appNode.setCheckable(checkFlag);
                nodes.add(appNode);
            }
            tv.addNodes(nodes);
        } else if (nodeId.startsWith("app#")) {
            String key = tv.getKey();
            // 这3个树的实体节点可展开
            boolean isParent = "tree_allfunctionperm".equals(key)
                    || "tree_funcperm".equals(key)
                    || "tree_disfunperm".equals(key);

            entityInfos = dataResource.get("app#").get(nodeId);
            nodes = new ArrayList<>(entityInfos.size());
            int startIndex;
            int endIndex;
            // 先收集实体标识，一次查询实体信息
            Set<String> entityNums = new HashSet(8);
            for (String entityInfo : entityInfos) {
                startIndex = entityInfo.lastIndexOf('#');
                endIndex = entityInfo.lastIndexOf('@');
                // The number lies between the last '#' and the last '@'. For example,
                // "entity#bd_a@123" gives "bd_a".
                entityNum = entityInfo.substring(startIndex + 1, endIndex);
                entityNums.add(entityNum);
            }

            Map<String, Set<Entity>> entInfoMap = FormHelper.getFormMapForLayoutCheckPerm(entityNums, "number");

            for (String strEntityInfo : entityInfos) {
                startIndex = strEntityInfo.lastIndexOf('#');
                endIndex = strEntityInfo.lastIndexOf('@');
                entityNum = strEntityInfo.substring(startIndex + 1, endIndex);
                Set<Entity> entitySet = entInfoMap.get(entityNum);
                entityName = "";
                if (null != entitySet && !entitySet.isEmpty()) {
                    Entity[] entityInfoArr = entitySet.toArray(new Entity[0]);
                    // When several entities share a number, the name comes from whichever one the
                    // set's array lists first.
                    Entity entityInfo = entityInfoArr[0];
                    entityName = entityInfo.getEntityName();
                }

                if (StringUtils.isEmpty(entityName)) {
                    entityName = entityNum;
                } else {
                    if (showNum) {
                        entityName = entityName + '(' + entityNum + ')';
                    }
                }
                TreeNode entityNode = new TreeNode(nodeId, strEntityInfo, entityName, isParent);
                entityNode.setCheckable(checkFlag);
                nodes.add(entityNode);
            }
            tv.addNodes(nodes);
        } else if (nodeId.startsWith("entity#")) {
            // 权限项树节点
            checkEntityNode(nodeId);
            TreeNode permItemNode;
            String key = tv.getKey();
            boolean allFuncPermTree = "tree_allfunctionperm".equals(key);

            Map<String, String> allPermNodeInfoMap = getAllPermNodeInfoMap();
            Map<String, String> entityAssignablePermItemMap = getEntityAssignablePermItemMap();

            Map<String, String> permItemIdNameMap = this.getPermItemIdNameMap();

            Map<String, String> permItemIdNumberMap = this.getPermItemIdNumberMap();

            // allPermNodeInfoMap is passed as the entity info map, so in the all-function tree
            // only entities that passed getAllFuncPermTreeData's filters produce items.
            List<String> permItemNodeInfoList = this.getEntityPermItemNodeInfo(allFuncPermTree, dataResource
                    , allPermNodeInfoMap, permItemIdNumberMap, entityAssignablePermItemMap, Lists.newArrayList(nodeId));
            nodes = new ArrayList<>(permItemNodeInfoList.size());

            for (String permItemNodeInfo : permItemNodeInfoList) {
                String[] arr = permItemNodeInfo.split("    ");
                String appId = arr[5];
                entityNum = arr[6];

                // Only item strings with at least ten fields become nodes, since field 9 holds the
                // item id.
                if (arr.length < 10) {
                    // 防一手数组越界
                    logger.debug("arr[]:" + Arrays.toString(arr));
                    continue;
                }
                String permItemId = arr[9];
                String permItemName = permItemIdNameMap.get(permItemId);
                if (showNum) {
                    String permItemNumber = arr[8];
                    if (StringUtils.isEmpty(permItemNumber)) {
                        permItemNumber = "NotFound";
                    }
                    permItemName = permItemName + '(' + permItemNumber + ')';
                }
                // This key matches the item node ids built by processData and rebuildTree, so
                // checks and lookups line up.
                String permItemKey = "permitem#" + permItemId + "@" + entityNum + "|" + appId;
                permItemNode = new TreeNode(nodeId, permItemKey, permItemName, false);
                permItemNode.setCheckable(checkFlag);
                nodes.add(permItemNode);
            }
            tv.addNodes(nodes);
        }

        // nodes stays null if nodeId has none of the three prefixes, and checkNodes is then called
        // with null.
        if (checkFlag) {
            tv.checkNodes(nodes);
        }
    }

    private void checkEntityNode(String nodeId) {
        boolean entityExist = this.checkEntityNodeExist(nodeId);
        if (!entityExist) {
            // The error message shows the entity number taken from the node id, or the whole node
            // id when it cannot be parsed.
            String[] nodeInfoArr = PermCommonUtil.getPermInfoFromNodeId("entity#", nodeId);
            String entityNum = "";
            if (nodeInfoArr == null || nodeInfoArr.length < 2) {
                entityNum = nodeId;
            } else {
                entityNum = nodeInfoArr[1];
            }
            throw new KDBizException(ResManager.getKDString("FuncPermTreeUtil_0", "bos-permission-formplugin", new Object[]{entityNum}));
        }
    }

    /**
     * 验证实体节点实体是否存在
     *
     * @param nodeId eg:entity#entitynum@appid
     * @return true:存在，false:不存在
     */
    public static boolean checkEntityNodeExist(String nodeId) {
        // An id of eight characters or fewer cannot hold "entity#", a number and '@'. The number
        // is read between the prefix (7 characters) and the first '@'. For example,
        // "entity#bd_a@1" checks "bd_a".
        int minLength = 8;

        if (StringUtils.isEmpty(nodeId) || nodeId.length() <= minLength) {
            return false;
        }
        int startIndex = nodeId.indexOf("entity#");
        if (startIndex == -1) {
            return false;
        }
        int endIndex = nodeId.indexOf('@');
        if (endIndex == -1) {
            return false;
        }
        String entityNum = nodeId.substring(startIndex + 7, endIndex);
        return FormHelper.checkEntityMetaExist(entityNum);
    }

    /**
     * 获取实体节点下的权限项节点信息
     *
     * @param dataResource
     * @param allEntityInfoMap
     */
    public List<String> getEntityPermItemNodeInfo(boolean allFuncPermTree
            , Map<String, Map<String, List<String>>> dataResource, Map<String, String> allEntityInfoMap
            , Map<String, String> permItemIdNumberMap, Map<String, String> entityAssignablePermItemMap
            , List<String> checkedNodeIds) {
        // The all-function tree takes items from the assignable-item map. Other trees take them
        // from the item keys dataResource holds under each entity node id.
        if (allFuncPermTree) {
            return getAllFuncPermTreeEntityPermItemNodeInfo(checkedNodeIds, entityAssignablePermItemMap
                    , allEntityInfoMap, permItemIdNumberMap);
        }
        Map<String, List<String>> entityPermItemMap = dataResource.get("entity#");
        List<String> permItemNodeKeys = new ArrayList<>(100);
        for (String checkedNodeId : checkedNodeIds) {
            permItemNodeKeys.addAll(entityPermItemMap.get(checkedNodeId));
        }
        return this.getPermItemNodeInfo(allFuncPermTree, dataResource, permItemNodeKeys, allEntityInfoMap, permItemIdNumberMap);
    }

    /**
     * 全部功能权限树：根据实体可分配权限项生成权限项节点信息
     *
     * @param checkedNodeIds
     * @return
     */
    private List<String> getAllFuncPermTreeEntityPermItemNodeInfo(List<String> checkedNodeIds
            , Map<String, String> entityAssignablePermItemMap, Map<String, String> allEntityInfoMap
            , Map<String, String> permItemIdNumberMap) {
        List<String> result = new ArrayList<>(100);
        for (String entityNodeId : checkedNodeIds) {
            // 此处仅为实体NODE_ID，不是权限项
            String[] nodeInfoArr = PermCommonUtil.getPermInfoFromNodeId("entity#", entityNodeId);
            // The parsed node id is read as app id at index 0 and entity number at index 1, which
            // gives the appId|entityNum key of the info maps.
            String appId = nodeInfoArr[0];
            String entityNum = nodeInfoArr[1];
            String entityPermInfo = allEntityInfoMap.get(appId + '|' + entityNum);
            if (StringUtils.isEmpty(entityPermInfo)) {
                continue;
            }
            // Each id in the comma-joined list becomes one string. Empty pieces, such as those
            // that follow a trailing comma, are skipped.
            String[] permItemArr = entityAssignablePermItemMap.get(entityNum).split(",");
            String permItemNum;
            for (String permItemId : permItemArr) {
                if (StringUtils.isEmpty(permItemId)) {
                    continue;
                }
                permItemNum = permItemIdNumberMap.get(permItemId);
                // Appending the item number and id to the eight-field entity info gives the
                // ten-field layout, with the number at index 8 and the id at 9.
                result.add(String.join("    ", entityPermInfo, permItemNum, permItemId));
            }
        }
        return result;
    }


    /**
     * 获取权限项节点信息
     *
     * @param permItemNodeKeys
     * @return
     */
    private List<String> getPermItemNodeInfo(List<String> permItemNodeKeys, Map<String, String> allEntityInfoMap
            , Map<String, String> permItemIdNumberMap) {
        // With allFuncPermTree set to true, only the info map is consulted, so the null
        // dataResource is never read.
        return this.getPermItemNodeInfo(true, null, permItemNodeKeys, allEntityInfoMap, permItemIdNumberMap);
    }

    /**
     * 获取权限项节点信息
     *
     * @param permItemNodeKeys
     * @return
     */
    private List<String> getPermItemNodeInfo(boolean allFuncPermTree, Map<String, Map<String, List<String>>> dataResource
            , List<String> permItemNodeKeys, Map<String, String> allEntityInfoMap, Map<String, String> permItemIdNumberMap) {
        List<String> result = new ArrayList<>(permItemNodeKeys.size());
        String[] nodeInfoArr;
        String appId;
        String entityNum;
        String entityPermInfo;
        String permItemNum;
        for (String permItemNodeKey : permItemNodeKeys) {
            // The parsed item key is read as app id at index 0, entity number at index 1 and item
            // id at index 2.
            nodeInfoArr = PermCommonUtil.getPermInfoFromNodeId("permitem#", permItemNodeKey);
            String permItemId = nodeInfoArr[2];
            // 没有权限项id时跳过
            if (StringUtils.isEmpty(permItemId)) {
                continue;
            }
            // 这个map的key为:appid|entitynum
            appId = nodeInfoArr[0];
            entityNum = nodeInfoArr[1];
            if (allFuncPermTree) {
                entityPermInfo = allEntityInfoMap.get(appId + '|' + entityNum);
                if (StringUtils.isEmpty(entityPermInfo)) {
                    continue;
                }
            } else {
                // Other trees fall back to a database lookup when the entity is missing from the
                // map. Only an entity whose app, cloud or name cannot be found is dropped.
                entityPermInfo = allEntityInfoMap.get(appId + '|' + entityNum);
                if (StringUtils.isEmpty(entityPermInfo)) {
                    entityPermInfo = this.getEntityPermInfo(appId, entityNum);
                    if (StringUtils.isEmpty(entityPermInfo)) {
                        // 已被删除的实体，直接跳过
                        continue;
                    }
                }
                // An item is kept only if dataResource has an entity node for its entity and app.
                // Items of entities that have no node in this tree are dropped.
                Map<String, List<String>> entityMap = dataResource.get("entity#");
                if(entityMap == null){
                    continue ;
                }
                // 如果之前没有选择权限项，这个实体不会在entitymap中
                String entityNodeKey = new StringBuilder("entity#").append(entityNum).append("@").append(appId).toString();
                List<String> permItemNodeInfoList = entityMap.get(entityNodeKey);
                if(permItemNodeInfoList == null){
                    continue ;
                }
            }

            // 根据权限项id获取其编号
            permItemNum = permItemIdNumberMap.get(permItemId);
            result.add(String.join("    ", entityPermInfo, permItemNum, permItemId));
        }
        return result;
    }

    /**
     * 通过应用id、实体num查询实体对应的发布应用信息和实体信息
     *
     * @param appId
     * @param entityNum
     * @return
     */
    private static String getEntityPermInfo(String appId, String entityNum) {
        StringBuilder querySql = new StringBuilder();
        // The app and cloud are read by app id. If any of the five values is empty, the result is
        // empty and the entity query is skipped.
        querySql.append("SELECT app.fnumber appnum, app.fseq appseq, cloud.fid cloudid, cloud.fnumber cloudnum, cloud.fseq cloudseq ")
                .append("FROM t_meta_bizapp app ")
                .append("LEFT JOIN t_meta_bizcloud cloud ON (cloud.fid = app.fbizcloudid) ")
                .append("WHERE app.fid = ? ");
        String cloudAppInfo = DB.query(DBRoute.meta, querySql.toString(), new Object[]{appId}, rs -> {
            if (rs.next()) {
                String cloudSeq = rs.getString("cloudseq");
                String cloudId = rs.getString("cloudid");
                String cloudNum = rs.getString("cloudnum");
                String appSeq = rs.getString("appseq");
                String appNum = rs.getString("appnum");
                if (StringUtils.isEmpty(cloudSeq) || StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(cloudNum)
                        || StringUtils.isEmpty(appSeq) || StringUtils.isEmpty(appNum)) {
                    return "";
                }
                // Fields are joined in the same order as the tree info strings: cloud seq, cloud
                // number, cloud id, app seq, app number, app id.
                return String.join("    ", cloudSeq, cloudNum, cloudId, appSeq, appNum, appId);
            }
            return "";
        });
        if (StringUtils.isEmpty(cloudAppInfo)) {
            return "";
        }

        querySql.setLength(0);
        querySql.append("SELECT entl.fname ")
                .append("FROM t_meta_entitydesign ent ")
                .append("LEFT JOIN t_meta_entitydesign_l entl ON (entl.fid = ent.fid AND entl.flocaleid = ?) ")
                .append("WHERE ent.fnumber = ? ");

        // The name is read for the request's language, and the enum name is used as the locale id.
        // An entity with no name in that locale gives an empty result.
        String entityName = DB.query(DBRoute.meta, querySql.toString(), new Object[]{RequestContext.get().getLang().name(), entityNum}, rs -> {
            if (rs.next()) {
                return rs.getString("fname");
            }
            return "";
        });
        if (StringUtils.isEmpty(entityName)) {
            return "";
        }
        // The eight-field string has the same layout as the entries of allEntityInfoMap.
        return String.join("    ", cloudAppInfo, entityNum, entityName);
    }

    /**
     * 获取真实选中节点集合
     *
     * @param checkedNodeIds
     * @return
     */
    public Set<String> getRealSelectedNode(boolean allFuncPermTree, Map<String, Map<String, List<String>>> dataResource
            , List<String> checkedNodeIds, Map<String, String> allEntityInfoMap) {

        Map<String, String> permItemIdNumberMap = this.getPermItemIdNumberMap();


        Map<String, String> entityAssignablePermItemMap = this.getEntityAssignablePermItemMap();
        List<String> startNodeList;
        List<String> appList;
        List<String> permItemNodeInfo;

        // A set is used because checking both a parent and one of its children yields the same
        // item strings twice.
        Set<String> selectedPermNode = new HashSet<>(100);
        for (String checkedNodeId : checkedNodeIds) {
            // Each checked node expands to item info: an item to itself, an entity to its items,
            // an app to all of its entities' items, and a cloud to the items of every app under
            // it, through dataResource.
            if (checkedNodeId.startsWith("permitem#")) {
                // A checked item always goes through the all-function variant, so only the entity
                // info map is consulted and dataResource is not used.
                List<String> checkedPermItemNodeInfo = this.getPermItemNodeInfo(
                        Lists.newArrayList(checkedNodeId), allEntityInfoMap, permItemIdNumberMap);
                selectedPermNode.addAll(checkedPermItemNodeInfo);
            } else if (checkedNodeId.startsWith("entity#")) {
                permItemNodeInfo = this.getEntityPermItemNodeInfo(allFuncPermTree, dataResource
                        , allEntityInfoMap, permItemIdNumberMap, entityAssignablePermItemMap, Lists.newArrayList(checkedNodeId));
                selectedPermNode.addAll(permItemNodeInfo);
            } else if (checkedNodeId.startsWith("app#")) {
                startNodeList = dataResource.get("app#").get(checkedNodeId);
                permItemNodeInfo = this.getEntityPermItemNodeInfo(allFuncPermTree, dataResource
                        , allEntityInfoMap, permItemIdNumberMap, entityAssignablePermItemMap, startNodeList);
                selectedPermNode.addAll(permItemNodeInfo);
            } else if (checkedNodeId.startsWith("cloud#")) {
                appList = dataResource.get("cloud#").get(checkedNodeId);
                for (String app : appList) {
                    startNodeList = dataResource.get("app#").get(app);
                    permItemNodeInfo = this.getEntityPermItemNodeInfo(allFuncPermTree, dataResource
                            , allEntityInfoMap, permItemIdNumberMap, entityAssignablePermItemMap, startNodeList);
                    selectedPermNode.addAll(permItemNodeInfo);
                }
            }
        }
        return selectedPermNode;
    }

    /**
     * 将节点信息整理为 云-应用-实体-权限项 的层级数据
     *
     * @param dataResource
     */
    public void processData(boolean allFuncPermTree, Map<String, Map<String, List<String>>> dataResource, List<String> dataBeanInfos) {

        // Sets and LinkedHashMaps keep first-seen order without duplicates. Input sorted as in
        // getAllFuncPermTreeData therefore gives sorted clouds, apps and entities.
        Set<String> cloudSet = new LinkedHashSet<>(16);
        Map<String, List<String>> rootCloudMap = new HashMap<>(16);

        Map<String, LinkedHashSet<String>> cloudAppMap = new HashMap<>(16);
        Map<String, LinkedHashSet<String>> appEntityMap = new LinkedHashMap<>(16);
        Map<String, LinkedHashSet<String>> entityPermItemMap = new HashMap<>(16);

        String cloudKey;
        String appKey;
        String permItemKey;
        String entityKey;

        /*
         关键信息0-seq,1-云编码,2-云Id,3-卡片应用seq,4-卡片应用编码,5-卡片应用id,6-卡片标识,7-卡片名称,8-权限项编码,9-权限项id
         */
        String[] arr;
        for (String permInfo : dataBeanInfos) {
            arr = permInfo.split("    ");
            // For example, "1    CN    C1    2    AN    A1    E1    Name" gives cloud#C1, app#A1
            // and entity#E1@A1. With P1 at index 9 it also gives permitem#P1@E1|A1.
            cloudKey = "cloud#" + arr[2];
            String appId = arr[5];
            appKey = "app#" + appId;

            String entityNum = arr[6];
            // KEY：实体+应用ID
            entityKey = "entity#" + entityNum + '@' + appId;

            cloudSet.add(cloudKey);

            cloudAppMap.computeIfAbsent(cloudKey, k -> new LinkedHashSet<>()).add(appKey);
            // The all-function tree stops at entities, because its items come from the
            // assignable-item map when a node is expanded.
            if (allFuncPermTree) {
                appEntityMap.computeIfAbsent(appKey, k -> new LinkedHashSet<>(10)).add(entityKey);
                continue;
            }
            appEntityMap.computeIfAbsent(appKey, k -> new LinkedHashSet<>(10)).add(entityKey);

            // Strings shorter than ten fields still add their cloud, app and entity, but no item.
            if (arr.length < 10) {
                // 防一手数组越界
                logger.debug("arr[]:" + Arrays.toString(arr));
                continue;
            }
            String permItemId = arr[9];
            permItemKey = "permitem#" + permItemId + '@' + entityNum + '|' + appId;
            entityPermItemMap.computeIfAbsent(entityKey, k -> new LinkedHashSet<>()).add(permItemKey);
        }

        // The "-1" key under "root#" holds the cloud keys, which createCloudNodes reads.
        rootCloudMap.put("-1", new ArrayList<>(cloudSet));
        dataResource.put("root#", rootCloudMap);
        // 将去重后的集合转为列表
        Map<String, List<String>> cloudAppMap_ = new HashMap(16);
        Map<String, List<String>> appEntityMap_ = new LinkedHashMap(16);
        Map<String, List<String>> entityPermItemMap_ = new HashMap(16);
        // The sets are copied into lists so that the stored structure serializes as plain JSON
        // arrays.
        for (Map.Entry<String, LinkedHashSet<String>> cloudApp : cloudAppMap.entrySet()) {
            cloudAppMap_.put(cloudApp.getKey(), new ArrayList(cloudApp.getValue()));
        }
        for (Map.Entry<String, LinkedHashSet<String>> appEntity : appEntityMap.entrySet()) {
            appEntityMap_.put(appEntity.getKey(), new ArrayList(appEntity.getValue()));
        }
        for (Map.Entry<String, LinkedHashSet<String>> entityPermItem : entityPermItemMap.entrySet()) {
            entityPermItemMap_.put(entityPermItem.getKey(), new ArrayList(entityPermItem.getValue()));
        }
        dataResource.put("cloud#", cloudAppMap_);
        dataResource.put("app#", appEntityMap_);

        // The "entity#" level is stored only for trees that carry items in their data strings.
        if (!allFuncPermTree) {
            dataResource.put("entity#", entityPermItemMap_);
        }

    }

    /**
     * Reads the map from the page cache as JSON. On a miss it loads the map and stores it, so
     * later calls on this page skip the load, and an empty map is reloaded each time. The other
     * getters follow the same pattern.
     */
    public Map<String, String> getCloudNameMap() {
        String cloudNameMapStr = this.pageCache.getBigObject("cloudNameMap");
        Map<String, String> cloudNameMap;
        if (StringUtils.isNotEmpty(cloudNameMapStr)) {
            cloudNameMap = (Map<String, String>) SerializationUtils.fromJsonString(cloudNameMapStr, Map.class);
        } else {
            cloudNameMap = CloudHelper.getAllCloudIdNameMap();
            this.pageCache.putBigObject("cloudNameMap", SerializationUtils.toJsonString(cloudNameMap));
        }
        return cloudNameMap;
    }

    public Map<String, String> getCloudNumberMap() {
        String cloudNumberMapStr = this.pageCache.getBigObject("cloudNumberMap");
        Map<String, String> cloudNumberMap;
        if (StringUtils.isNotEmpty(cloudNumberMapStr)) {
            cloudNumberMap = (Map<String, String>) SerializationUtils.fromJsonString(cloudNumberMapStr, Map.class);
        } else {
            cloudNumberMap = CloudHelper.getCloudIdAndNum();
            this.pageCache.putBigObject("cloudNumberMap", SerializationUtils.toJsonString(cloudNumberMap));
        }
        return cloudNumberMap;
    }

    public Map<String, String> getAppNameMap() {
        String appNameMapStr = this.pageCache.getBigObject("appNameMap");
        Map<String, String> appNameMap;
        if (StringUtils.isNotEmpty(appNameMapStr)) {
            appNameMap = (Map<String, String>) SerializationUtils.fromJsonString(appNameMapStr, Map.class);
        } else {
            appNameMap = AppHelper.getAllAppIdNameMap();
            this.pageCache.putBigObject("appNameMap", SerializationUtils.toJsonString(appNameMap));
        }
        return appNameMap;
    }

    public Map<String, String> getAppNumberMap() {
        String appNumberMapStr = this.pageCache.getBigObject("appNumberMap");
        Map<String, String> appNumberMap;
        if (StringUtils.isNotEmpty(appNumberMapStr)) {
            appNumberMap = (Map<String, String>) SerializationUtils.fromJsonString(appNumberMapStr, Map.class);
        } else {
            appNumberMap = AppHelper.getAllAppIdNumberMap();
            this.pageCache.putBigObject("appNumberMap", SerializationUtils.toJsonString(appNumberMap));
        }
        return appNumberMap;
    }

    public Map<String, String> getEntityNumNameMap() {
        String entityNumNameMapStr = this.pageCache.getBigObject("entityNumNameMap");
        Map<String, String> entityNumNameMap;
        if (StringUtils.isNotEmpty(entityNumNameMapStr)) {
            entityNumNameMap = (Map<String, String>) SerializationUtils.fromJsonString(entityNumNameMapStr, Map.class);
        } else {
            // The number-to-name map is loaded from the permission-checked objects and stored
            // through putEntityNumNameMap.
            entityNumNameMap = FormHelper.getAllCheckPermObjNumAndNameMap();
            this.putEntityNumNameMap(entityNumNameMap);
        }
        return entityNumNameMap;
    }

    public void putEntityNumNameMap(Map<String, String> entityNumNameMap) {
        this.pageCache.putBigObject("entityNumNameMap", SerializationUtils.toJsonString(entityNumNameMap));
    }

    public Map<String, String> getPermItemIdNameMap() {
        String permItemIdNameMapStr = this.pageCache.getBigObject("permItemIdNameMap");
        Map<String, String> permItemIdNameMap;
        if (StringUtils.isNotEmpty(permItemIdNameMapStr)) {
            permItemIdNameMap = (Map<String, String>) SerializationUtils.fromJsonString(permItemIdNameMapStr, Map.class);
        } else {
            permItemIdNameMap = PermItemHelper.getAllPermItemIdNameMap();
            this.pageCache.putBigObject("permItemIdNameMap", SerializationUtils.toJsonString(permItemIdNameMap));
        }
        return permItemIdNameMap;
    }


    public Map<String, String> getPermItemIdNumberMap() {
        String permItemIdNumberMapStr = this.pageCache.getBigObject("permItemIdNumberMap");
        Map<String, String> permItemIdNumberMap;
        if (StringUtils.isNotEmpty(permItemIdNumberMapStr)) {
            permItemIdNumberMap = (Map<String, String>) SerializationUtils.fromJsonString(permItemIdNumberMapStr, Map.class);
        } else {
            permItemIdNumberMap = PermItemHelper.getAllPermItemIdNumberMap();
            this.pageCache.putBigObject("permItemIdNumberMap", SerializationUtils.toJsonString(permItemIdNumberMap));
        }
        return permItemIdNumberMap;
    }

    /**
     * getEntityFieldNameMap
     *
     * @return entityFieldNameMap
     */
    public Map<String, Map<String, String>> getEntityFieldNameMap() {
        String entityFieldNameMapStr = this.pageCache.getBigObject("entityFieldNameMap");
        Map<String, Map<String, String>> entityFieldNameMap;
        if (StringUtils.isNotEmpty(entityFieldNameMapStr)) {
            entityFieldNameMap = (Map<String, Map<String, String>>) SerializationUtils.fromJsonString(entityFieldNameMapStr, Map.class);
        } else {
            // Nothing loads this map. A miss stores an empty map and returns it, so callers see
            // only entries that were stored under this key.
            entityFieldNameMap = new HashMap<>(16);
            this.pageCache.putBigObject("entityFieldNameMap", SerializationUtils.toJsonString(entityFieldNameMap));
        }
        return entityFieldNameMap;
    }

    public Map<String, String> getEntityAssignablePermItemMap() {
        String entityAssignablePermItemMapStr = this.pageCache.getBigObject(PGCACHE_ENTITY_ASSIGNABLE_PERMITEM_MAP);
        Map<String, String> entityAssignablePermItemMap;
        if (StringUtils.isNotEmpty(entityAssignablePermItemMapStr)) {
            entityAssignablePermItemMap = (Map<String, String>) SerializationUtils.fromJsonString(entityAssignablePermItemMapStr, Map.class);
        } else {
            // Before getAllFuncPermTreeData has stored real data, this returns and stores an empty
            // map, and entity expansion in the all-function tree then finds no items.
            entityAssignablePermItemMap = new HashMap<>(16);
            this.putEntityAssignablePermItemMap(entityAssignablePermItemMap);
        }
        return entityAssignablePermItemMap;
    }

    public void putEntityAssignablePermItemMap(Map<String, String> entityAssignablePermItemMap) {
        this.pageCache.putBigObject(PGCACHE_ENTITY_ASSIGNABLE_PERMITEM_MAP, SerializationUtils.toJsonString(entityAssignablePermItemMap));
    }

    /**
     * 应用与实体key到节点信息的映射
     *
     * @return allPermNodeInfoMap
     */
    public Map<String, String> getAllPermNodeInfoMap() {
        String allPermNodeInfoMapStr = this.pageCache.getBigObject("allPermNodeInfoMap");
        Map<String, String> allPermNodeInfoMap;
        if (StringUtils.isNotEmpty(allPermNodeInfoMapStr)) {
            allPermNodeInfoMap = (Map<String, String>) SerializationUtils.fromJsonString(allPermNodeInfoMapStr, Map.class);
        } else {
            // The empty fallback is stored immediately, so later reads get an empty map instead of
            // a miss.
            allPermNodeInfoMap = new LinkedHashMap<>(16);
            this.putAllPermNodeInfoMap(allPermNodeInfoMap);
        }
        return allPermNodeInfoMap;
    }

    public void putAllPermNodeInfoMap(Map<String, String> allPermNodeInfoMap) {
        this.pageCache.putBigObject("allPermNodeInfoMap", SerializationUtils.toJsonString(allPermNodeInfoMap));
    }

    /**
     * getAllEntityInfoMap
     * 应用与实体key到实体信息的映射
     *
     * @return allEntityInfoMap
     */
    public Map<String, String> getAllEntityInfoMap() {
        String allEntityInfoMapStr = this.pageCache.getBigObject("allEntityInfoMap");
        Map<String, String> allEntityInfoMap;
        if (StringUtils.isNotEmpty(allEntityInfoMapStr)) {
            allEntityInfoMap = (Map<String, String>) SerializationUtils.fromJsonString(allEntityInfoMapStr, Map.class);
        } else {
            // The empty fallback is stored immediately, the same as for the node-info map.
            allEntityInfoMap = new HashMap<>(16);
            this.putAllEntityInfoMap(allEntityInfoMap);
        }
        return allEntityInfoMap;
    }

    public void putAllEntityInfoMap(Map<String, String> allEntityInfoMap) {
        this.pageCache.putBigObject("allEntityInfoMap", SerializationUtils.toJsonString(allEntityInfoMap));
    }

    /**
     * Lists deployed runtime apps whose user types match the app number from the show parameters
     * and the user being assigned. With no types, every deployed app matches. The result is never
     * null.
     */
    private Set<String> getMatchUserTypeAppIds() {
        String appNumForUser;
        StringBuilder sbAppRuntimeSql = new StringBuilder();
        sbAppRuntimeSql.append("select app.fid app_id ")
                .append(" from t_meta_appruntime app where app.fdeploystatus = '2' ");
        appNumForUser = null == this.pageCache || StringUtils.isEmpty(this.pageCache.get("FormShowParam_appNum")) ? null : this.pageCache.get("FormShowParam_appNum");
        this.appendUserTypeFilter(appNumForUser, sbAppRuntimeSql);
        String algoKeyPrefix = this.getClass().getName();

        Set<String> matchUserTypeAppIds = new HashSet<>(8);
        // try-with-resources closes the data set once it has been read, including when reading
        // throws.
        try (DataSet appRuntimeDS = DB.queryDataSet(algoKeyPrefix + "getMatchUserTypeAppIds", DBRoute.meta, sbAppRuntimeSql.toString(), null)) {
            while (appRuntimeDS.hasNext()) {
                Row row = appRuntimeDS.next();
                String matchAppId = row.getString("app_id");
                if (StringUtils.isEmpty(matchAppId)) {
                    continue;
                }
                matchUserTypeAppIds.add(matchAppId);
            }
        }
        return matchUserTypeAppIds;
    }
}
