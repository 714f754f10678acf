f 1000.001(***+)
t Die Betriebsnummer muss groesser als 0 sein.
b V0002s02 > 0

f 1000.002(*)
t Ackerland und Gruenland muessen mindestens 10 ha betragen.
b V1001s02 + V1002s02 >= 10

f 1000.003(***+)
t Die Summe LF weicht ab.
b V1001s02 + V1002s02 #EQ V1099s02

f 2000.00#(*)
t Der Vorjahreswert in Zeile 100# ist negativ.
d # (1-3)
b V100#s03 >= 0

f 3000.001(***+)
t Nur fuer Betriebsart 9.
s V0019s02 == 9
b V1001s02 > 1000
