CREATE TABLE Betrieb (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  betriebsnummer INT NOT NULL,
  land INT NOT NULL,
  buchstelle INT NOT NULL,
  betriebsart INT NOT NULL,
  rechtsform INT NOT NULL,
  waldBesitzArt INT NOT NULL,
  daten BLOB
);
CREATE INDEX idx_betrieb_schluessel ON Betrieb (betriebsnummer, land, buchstelle);
