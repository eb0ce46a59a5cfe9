-- Region table bundled as assets/eab.db (the build runs: sqlite3 target/assets/eab.db < this file).
-- Provinces have p_code '0'; cities point at their province's code.
CREATE TABLE region(code TEXT, name TEXT, p_code TEXT);
INSERT INTO region VALUES ('110000', '北京市', '0');
INSERT INTO region VALUES ('310000', '上海市', '0');
INSERT INTO region VALUES ('440000', '广东省', '0');
INSERT INTO region VALUES ('330000', '浙江省', '0');
INSERT INTO region VALUES ('110100', '北京市', '110000');
INSERT INTO region VALUES ('310100', '上海市', '310000');
INSERT INTO region VALUES ('440100', '广州市', '440000');
INSERT INTO region VALUES ('440300', '深圳市', '440000');
INSERT INTO region VALUES ('330100', '杭州市', '330000');
INSERT INTO region VALUES ('330200', '宁波市', '330000');
