c Testregeln fuer RuleServiceTest (unbekannter Schluessel = Kommentar)
f 1000.001(***+)
t Die Betriebsnummer muss
t groesser als 0 sein.
b V0002s02 > 0

f 1000.002(***)
s V0019s02 > 0
s V0020s02 > 0
z summe = V1001s02 + V1002s02

b V1001s02 >= 0

f 1000.003(*)
s V0019s02 > 0
b V1001s02 + V1002s02 #EQ V1099s02

f 1000.004(*)
b V1001s02 #EQ(5) V1099s02

f 2000.00#(***)
t Zeile 100# ist negativ.
d # (1-2,4)
b V100#s03 >= 0

f 1000.005(*)
b V1001s02 #IN (1, 100)
