f 0003.001(***+)
t Das Land (Zeile 0003) muss zwischen 1 und 16 liegen.
b V0003S02 #IN (1, 16)

f 0019.001(***+)
t Die Betriebsart (Zeile 0019) muss zwischen 1 und 3 liegen.
b V0019S02 #IN (1, 3)

f 1000.001(***)
t Ein Aquakulturbetrieb (0019 = 3) muss eine Erzeugung aus Aquakultur
t (Zeile 1002) angeben.
s V0019S02 == 3
b V1002S02 > 0

f 1000.100(*)
t Die Erzeugung (Zeilen 1001 bis 1002) hat sich gegenueber dem Vorjahr
t um mehr als 50 t veraendert.
b V1001-02S02 #EQ(50) V1001-02S03
