f 0003.001(***+)
t Das Land (Zeile 0003) muss zwischen 1 und 16 liegen.
b V0003S02 #IN (1, 16)

f 0024.001(***)
t Der Abschlussstichtag (Zeile 0024) fehlt.
b V0024S02 > 0

f 1000.001(***)
t Ein Haupterwerbsbetrieb (0018 = 1) muss mindestens 5 ha LF
t (Zeilen 1001 bis 1003) bewirtschaften.
s V0018S02 == 1
z lf = V1001-03S02
b lf >= 5

f 1000.01#(***)
t Die gepachtete Flaeche in Zeile 100# (Spalte 04) darf die Flaeche
t im Geschaeftsjahr (Spalte 02) nicht uebersteigen.
d # (1-3)
b V100#S04 <= V100#S02

f 1000.100(*)
t Die LF (Zeilen 1001 bis 1003) hat sich gegenueber dem Vorjahr
t um mehr als 20 ha veraendert.
b V1001-03S02 #EQ(20) V1001-03S03

f 2100.00#(***)
t Der Endbestand in Zeile 210# muss dem Endbestand des Vorjahres zuzueglich
t Zugaengen abzueglich Abgaengen und Verlusten entsprechen.
d # (1-3)
b V210#S05 #EQ V210#S06 + V210#S02 - V210#S03 - V210#S04

f 0024.002(***)
t Der Abschlussstichtag (Zeile 0024) muss im Wirtschaftsjahr liegen.
s V0024S02 > 0
b MOD(V0024S02, 10000) == WJ
