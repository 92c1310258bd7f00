-- Tree utility: admin 1001 in charge of every app. bd_a (A1) and bd_b (A2) under cloud C1, bd_c and bd_s (A3, a
-- system-class app) under C2, bd_h (A6, an HR app) under C3; all-user app AU (checked) owns bd_m, all-user app AX
-- (not checked) owns bd_x; gray app AG (not deployed) has form bd_g in gray group g1; fm_a is a layout of bd_a.
INSERT INTO t_stub_setting (fkey, fvalue) VALUES ('PermCommonUtil.getAllUserAppIds', 'AU,AX'),
  ('PermCommonUtil.getCheckPermAllUserAppIdList', 'AU'), ('AdminSchemeHelper.queryAllSysApp', 'A3'),
  ('AppHelper.getExcludeHRAppIds', 'A6'), ('GrayStrategy.getUserAppGroup', 'GRY:g1'),
  ('PermGrayHelper.loadGrayAppInfoList', 'GRY'), ('PermGrayHelper.loadGrayFormConfigList', 'g1:bd_g'),
  ('FormHelper.getCheckPermLayoutNums', 'fm_a');
INSERT INTO t_meta_bizcloud (fid, fnumber, fname, fseq) VALUES ('C1', 'FI', '财务云', 1), ('C2', 'BD', '基础云', 2), ('C3', 'HR', '人力云', 3);
INSERT INTO t_meta_bizapp (fid, fnumber, fname, fseq, fbizcloudid, fdeploystatus) VALUES ('A1', 'GL', '总账', 1, 'C1', '2'),
  ('A2', 'AP', '应付', 2, 'C1', '2'), ('A3', 'BASE', '基础资料', 1, 'C2', '2'), ('A6', 'HRM', '人事', 1, 'C3', '2'),
  ('AU', 'MOB', '移动', 2, 'C2', '2'), ('AX', 'MSG', '消息', 3, 'C2', '2'), ('AG', 'GRY', '灰度', 3, 'C1', '1');
INSERT INTO t_meta_appruntime (fid, fusertype) VALUES ('A1', '1'), ('A2', '3'), ('A3', '1,5'), ('A6', '1'), ('AU', '1'), ('AX', '1'), ('AG', '1');
INSERT INTO t_meta_entitydesign (fid, fnumber, fbizappid) VALUES ('E1', 'bd_a', 'A1'), ('E2', 'bd_b', 'A2'), ('E3', 'bd_c', 'A3'),
  ('E4', 'bd_s', 'A3'), ('E5', 'bd_h', 'A6'), ('E6', 'bd_m', 'AU'), ('E7', 'bd_x', 'AX'), ('E8', 'bd_g', 'AG');
INSERT INTO t_meta_entitydesign_l (fid, flocaleid, fname) VALUES ('E1', 'zh_CN', '凭证'), ('E2', 'zh_CN', '应付单'),
  ('E3', 'zh_CN', '物料'), ('E4', 'zh_CN', '系统单'), ('E5', 'zh_CN', '人员'), ('E6', 'zh_CN', '待办'), ('E7', 'zh_CN', '消息单'),
  ('E8', 'zh_CN', '灰度单');
INSERT INTO t_meta_mainentityinfo (fid, fdentityid, fbizappid) VALUES ('bd_a', 'E1', 'A1'), ('bd_b', 'E2', 'A2'), ('bd_c', 'E3', 'A3'),
  ('bd_s', 'E4', 'A3'), ('bd_h', 'E5', 'A6'), ('bd_m', 'E6', 'AU'), ('bd_x', 'E7', 'AX');
INSERT INTO t_meta_formdesign (fid, fnumber, fbizappid, fentityid) VALUES ('E1', 'bd_a', 'A1', 'E1'), ('F1', 'fm_a', 'A1', 'E1'),
  ('E8', 'bd_g', 'AG', 'E8');
INSERT INTO t_perm_permitem (fid, fnumber, fname) VALUES ('P1', 'view', '查看'), ('P2', 'modify', '修改');
INSERT INTO t_perm_functionperm (fdentitytypeid, fentitytypeid, fpermitemid) VALUES ('E1', 'bd_a', 'P1'), ('E1', 'bd_a', 'P2'),
  ('E2', 'bd_b', 'P1'), ('E3', 'bd_c', 'P1'), ('E3', 'bd_c', 'P2'), ('E4', 'bd_s', 'P1'), ('E5', 'bd_h', 'P1'), ('E6', 'bd_m', 'P1'),
  ('E7', 'bd_x', 'P1'), ('E8', 'bd_g', 'P1');
INSERT INTO t_perm_bizobjapp (fbizappid, fbizobjid) VALUES ('A1', 'bd_a'), ('A2', 'bd_b'), ('A3', 'bd_c'), ('A3', 'bd_s'),
  ('A6', 'bd_h'), ('AX', 'bd_x');
INSERT INTO t_perm_alluserappent (fappid, fentitynum) VALUES ('AU', 'bd_m'), ('AU', 'bd_a'), ('AX', 'bd_x');
INSERT INTO t_sec_user (fid, fusertype) VALUES (1003, '5');
INSERT INTO t_perm_adminapp (fuserid, fappid) VALUES (1001, 'A1'), (1001, 'A2'), (1001, 'A3'), (1001, 'A6'), (1001, 'AU'),
  (1001, 'AX'), (1001, 'AG');
INSERT INTO t_perm_adminsysperm (fuserid, fappid, fentitynum, fpermitemid) VALUES (1001, 'A3', 'bd_c', 'P1');
