-- Tables of the print module (templates, template library, template management, print conditions, printing schemes,
-- print results, fonts and resources). Loaded by the database at first use; safe to run again.

CREATE TABLE IF NOT EXISTS t_svc_printmeta (
  fid VARCHAR(36) NOT NULL PRIMARY KEY,
  fmasterid VARCHAR(36),
  fnumber VARCHAR(100),
  fname NVARCHAR(255),
  fbillformid VARCHAR(100),
  ftype VARCHAR(36),
  ftpltype CHAR(1) DEFAULT '0',
  fbizappid VARCHAR(36),
  fstplid VARCHAR(36),
  forgid BIGINT DEFAULT 0,
  fdata NCLOB,
  fstatus CHAR(1),
  fenable CHAR(1) DEFAULT '1',
  fversion VARCHAR(20),
  fcreatorid BIGINT DEFAULT 0,
  fmodifierid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP,
  fmodifytime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_svc_printmeta_l (
  fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
  fid VARCHAR(36) NOT NULL,
  flocaleid VARCHAR(10) NOT NULL,
  fname NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_svc_printtpl (
  fid VARCHAR(36) NOT NULL PRIMARY KEY,
  fmasterid VARCHAR(36),
  fnumber VARCHAR(100),
  fname NVARCHAR(255),
  ftpltype CHAR(1) DEFAULT '0',
  fdata NCLOB,
  fstatus CHAR(1),
  fenable CHAR(1) DEFAULT '1',
  fversion VARCHAR(20),
  fcreatorid BIGINT DEFAULT 0,
  fmodifierid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP,
  fmodifytime TIMESTAMP,
  fgroupid BIGINT DEFAULT 0,
  fdirection VARCHAR(10),
  fpic_width INT DEFAULT 0,
  fpic_height INT DEFAULT 0,
  fpicture VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS t_svc_printtpl_l (
  fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
  fid VARCHAR(36) NOT NULL,
  flocaleid VARCHAR(10) NOT NULL,
  fname NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_bas_printtplinfo (
  fid BIGINT NOT NULL PRIMARY KEY,
  fprinttplid VARCHAR(36),
  fbillformid VARCHAR(100),
  fnumber VARCHAR(100),
  ftype VARCHAR(10),
  fenable CHAR(1) DEFAULT '1',
  fisdefault CHAR(1) DEFAULT '0',
  fcreatorid BIGINT DEFAULT 0,
  fmodifierid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP,
  fmodifytime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_bas_printtplinfo_l (
  fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
  fid BIGINT NOT NULL,
  flocaleid VARCHAR(10) NOT NULL,
  fname NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_bas_printcondition (
  fid BIGINT NOT NULL PRIMARY KEY,
  fbillid VARCHAR(36),
  fbillnumber VARCHAR(100),
  fcondition NCLOB,
  fmodifydate TIMESTAMP,
  fmodifierid BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS t_bas_printingscheme (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(100),
  fbillformid VARCHAR(100),
  fispreference CHAR(1) DEFAULT '0',
  fenable CHAR(1) DEFAULT '1',
  fdefaulcloudprinterid BIGINT DEFAULT 0,
  fdefaulttemplate VARCHAR(36),
  fapproveline CHAR(1) DEFAULT '0',
  fordertype VARCHAR(20),
  fincludesubmit CHAR(1) DEFAULT '0',
  fincludeimage CHAR(1) DEFAULT '0',
  fprintcondition NVARCHAR(255),
  fprintconditionvalue NCLOB
);

CREATE TABLE IF NOT EXISTS t_bas_printingscheme_l (
  fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
  fid BIGINT NOT NULL,
  flocaleid VARCHAR(10) NOT NULL,
  fname NVARCHAR(255)
);

CREATE TABLE IF NOT EXISTS t_bas_printingschemeentry (
  fentryid BIGINT NOT NULL PRIMARY KEY,
  fid BIGINT NOT NULL,
  fseq INT DEFAULT 0,
  ffiltername NVARCHAR(255),
  ffiltercondition NCLOB,
  ffiltertemplateid VARCHAR(36),
  ffiltertype INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS t_svc_printresult (
  fid BIGINT NOT NULL PRIMARY KEY,
  fformid VARCHAR(100),
  fstatus CHAR(1),
  fcreatorid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_svc_prtfont (
  fid BIGINT NOT NULL PRIMARY KEY,
  fnumber VARCHAR(100),
  fbillno VARCHAR(100),
  fname NVARCHAR(255),
  falias NVARCHAR(255),
  fsource CHAR(1),
  frcid BIGINT DEFAULT 0,
  fbillstatus CHAR(1),
  ftenantid VARCHAR(50),
  fordernum INT DEFAULT 0,
  fcreatetime TIMESTAMP
);

CREATE TABLE IF NOT EXISTS t_svc_printresource (
  fid BIGINT NOT NULL PRIMARY KEY,
  fname NVARCHAR(255),
  ftype VARCHAR(10),
  fdata NCLOB,
  fprinttplid VARCHAR(36),
  ffilename NVARCHAR(255),
  ffiletype VARCHAR(20),
  ffilesize INT DEFAULT 0,
  furl VARCHAR(500),
  fpowerscope VARCHAR(10),
  fcreatorid BIGINT DEFAULT 0,
  fcreatetime TIMESTAMP
);

-- The preset font: the engine's default font (simsun.ttc), shared by every tenant, with which a text without an
-- uploaded font prints.
MERGE INTO t_svc_prtfont (fid, fnumber, fname, fsource, fbillstatus) KEY (fid) VALUES (1, 'SimSun', '宋体', '1', 'B');
