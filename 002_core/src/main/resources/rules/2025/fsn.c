f 0001.001(***+)
t Die Waldbesitzart (Zeile 0001) muss zwischen 1 und 3 liegen.
b V0001S02 #IN (1, 3)

f 0003.001(***+)
t Das Land (Zeile 0003) muss zwischen 1 und 16 liegen.
b V0003S02 #IN (1, 16)

f 0006.001(***)
t Das Forstwirtschaftsjahr (Zeile 0006) muss dem eingestellten Jahr entsprechen.
b V0006S02 #EQ WJ

f 1000.001(***)
t Die Holzbodenflaeche (Zeile 1001) muss groesser als 0 sein.
b V1001S02 > 0

f 2000.001(*)
t Der Holzeinschlag (Zeilen 2001 bis 2002) ist hoeher als 15 Fm
t je ha Holzboden (Zeile 1001).
b V2001-02S02 <= 15 * V1001S02
