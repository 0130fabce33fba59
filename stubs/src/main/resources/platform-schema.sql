-- Tables of the platform stand-in: applications, form and entity designs, and the platform entities the print module
-- reads and writes (print logs, bill types, cloud printers and print tasks), plus the sample bill. Loaded by the
-- database at first use; safe to run again.

CREATE TABLE IF NOT EXISTS T_META_BIZAPP (
  FID VARCHAR(36) NOT NULL PRIMARY KEY,
  FNUMBER VARCHAR(100),
  FPARENTID VARCHAR(36),
  FBIZCLOUDID VARCHAR(36),
  FMASTERID VARCHAR(36),
  FVISIBLE VARCHAR(100),
  FDEPLOYSTATUS CHAR(1) DEFAULT '1',
  FTYPE CHAR(1) DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS T_META_BIZCLOUD (
  FID VARCHAR(36) NOT NULL PRIMARY KEY,
  FNUMBER VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS T_META_BIZCLOUD_L (
  FPKID VARCHAR(36) NOT NULL PRIMARY KEY,
  FID VARCHAR(36) NOT NULL,
  FLOCALEID VARCHAR(10) NOT NULL,
  FNAME NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS T_META_BIZAPP_L (
  FPKID VARCHAR(36) NOT NULL PRIMARY KEY,
  FID VARCHAR(36) NOT NULL,
  FLOCALEID VARCHAR(10) NOT NULL,
  FNAME NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS T_META_ENTITYDESIGN (
  FID VARCHAR(36) NOT NULL PRIMARY KEY,
  FNUMBER VARCHAR(100),
  FBIZAPPID VARCHAR(36),
  FMODELTYPE VARCHAR(50),
  FISTEMPLATE CHAR(1) DEFAULT '0',
  FCREATEDATE TIMESTAMP
);

CREATE TABLE IF NOT EXISTS T_META_ENTITYDESIGN_L (
  FPKID VARCHAR(36) NOT NULL PRIMARY KEY,
  FID VARCHAR(36) NOT NULL,
  FLOCALEID VARCHAR(10) NOT NULL,
  FNAME NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN (
  FID VARCHAR(36) NOT NULL PRIMARY KEY,
  FNUMBER VARCHAR(100),
  FENTITYID VARCHAR(36),
  FMODELTYPE VARCHAR(50),
  FBIZAPPID VARCHAR(36),
  FISTEMPLATE CHAR(1) DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN_L (
  FPKID VARCHAR(36) NOT NULL PRIMARY KEY,
  FID VARCHAR(36) NOT NULL,
  FLOCALEID VARCHAR(10) NOT NULL,
  FNAME NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_svc_printlog (
  fid BIGINT NOT NULL PRIMARY KEY,
  fformid VARCHAR(100),
  fbilltypeid BIGINT,
  fcreatetime TIMESTAMP,
  fcreaterid BIGINT DEFAULT 0,
  ftemplate VARCHAR(36),
  fbizobjid VARCHAR(36),
  foperationtype VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS t_bas_billtype (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(100),
  fbillformid VARCHAR(100),
  fenable CHAR(1) DEFAULT '1',
  fprintafteraudit CHAR(1) DEFAULT '0',
  fcontrolprintcount CHAR(1) DEFAULT '0',
  fmaxprintcount INT DEFAULT 0,
  fprinttpl VARCHAR(36)
);

CREATE TABLE IF NOT EXISTS t_bas_billtype_l (
  fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
  fid BIGINT NOT NULL,
  flocaleid VARCHAR(10) NOT NULL,
  fname NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_bd_admindivision (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(50),
  fname NVARCHAR(255),
  fparentid BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS t_svc_cloudprintservice (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(100),
  fname NVARCHAR(255),
  fenable CHAR(1) DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS t_svc_cloudprinter (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(100),
  fname NVARCHAR(255),
  fprinteraddress VARCHAR(255),
  fserviceid BIGINT DEFAULT 0,
  fenable CHAR(1) DEFAULT '1'
);

CREATE TABLE IF NOT EXISTS t_svc_printtask (
  fid BIGINT NOT NULL PRIMARY KEY,
  fname NVARCHAR(255),
  fnumber VARCHAR(100),
  faccountid VARCHAR(50),
  fserviceid VARCHAR(36),
  fbsdprinterid BIGINT DEFAULT 0,
  fprinteraddress VARCHAR(255),
  fconfigkey VARCHAR(100),
  fcacheid VARCHAR(100),
  fprintstatus CHAR(1),
  ffilepath VARCHAR(1000),
  fmodifytime TIMESTAMP,
  fcreatetime TIMESTAMP,
  fenable CHAR(1) DEFAULT '1',
  fprinttype VARCHAR(20),
  fcreatorid BIGINT DEFAULT 0,
  fcreatetimestamp BIGINT DEFAULT 0
);

-- The sample bill (entity demo_salesorder) and its entry.
CREATE TABLE IF NOT EXISTS t_demo_salesorder (
  fid BIGINT NOT NULL PRIMARY KEY,
  fbillno VARCHAR(100),
  fbillstatus CHAR(1) DEFAULT 'A',
  fbilltypeid BIGINT DEFAULT 0,
  fprintcount INT DEFAULT 0,
  fbizdate TIMESTAMP,
  fcustomer NVARCHAR(255),
  famount DECIMAL(23, 10) DEFAULT 0,
  fremark NVARCHAR(500),
  fcreatorid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_demo_salesorderentry (
  fentryid BIGINT NOT NULL PRIMARY KEY,
  fid BIGINT NOT NULL,
  fseq INT DEFAULT 0,
  fmaterial NVARCHAR(255),
  fqty DECIMAL(23, 10) DEFAULT 0,
  fprice DECIMAL(23, 10) DEFAULT 0,
  fentryamount DECIMAL(23, 10) DEFAULT 0
);

-- A second sample bill (entity demo_salesquote), another form to bind templates to.
CREATE TABLE IF NOT EXISTS t_demo_salesquote (
  fid BIGINT NOT NULL PRIMARY KEY,
  fbillno VARCHAR(100),
  fcustomer NVARCHAR(255),
  fvaliddate TIMESTAMP
);

-- The sample bill's design metadata (application, entity, form) and its bill type.
MERGE INTO T_META_BIZAPP (FID, FNUMBER, FDEPLOYSTATUS) KEY (FID) VALUES ('demo_app', 'demo_app', '1');
MERGE INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES ('demo_app_zh', 'demo_app', 'zh_CN', '示例应用');
MERGE INTO T_META_ENTITYDESIGN (FID, FNUMBER, FBIZAPPID, FMODELTYPE, FISTEMPLATE, FCREATEDATE) KEY (FID)
  VALUES ('demo_salesorder_e', 'demo_salesorder', 'demo_app', 'BillFormModel', '0', TIMESTAMP '2024-01-01 00:00:00');
MERGE INTO T_META_ENTITYDESIGN_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID)
  VALUES ('demo_salesorder_e_zh', 'demo_salesorder_e', 'zh_CN', '销售订单');
MERGE INTO T_META_FORMDESIGN (FID, FNUMBER, FENTITYID, FMODELTYPE, FBIZAPPID, FISTEMPLATE) KEY (FID)
  VALUES ('demo_salesorder_f', 'demo_salesorder', 'demo_salesorder_e', 'BillFormModel', 'demo_app', '0');
MERGE INTO T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID)
  VALUES ('demo_salesorder_f_zh', 'demo_salesorder_f', 'zh_CN', '销售订单');
MERGE INTO t_bas_billtype (fid, fnumber, fbillformid, fenable, fprintafteraudit, fcontrolprintcount, fmaxprintcount) KEY (fid)
  VALUES (1001, 'demo_salesorder_BT_S', 'demo_salesorder', '1', '0', '0', 0);
MERGE INTO t_bas_billtype_l (fpkid, fid, flocaleid, fname) KEY (fpkid) VALUES ('1001_zh', 1001, 'zh_CN', '标准销售订单');
