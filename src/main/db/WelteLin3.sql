-- The app's bundled database (assets/WelteLin3.sqlite), made from this file at build time.
CREATE TABLE PhilippineBarangays (ID INTEGER PRIMARY KEY, Brgy TEXT, City TEXT, Province TEXT, Region TEXT);
INSERT INTO PhilippineBarangays VALUES
 (1, 'BAGONG PAG-ASA', 'QUEZON CITY', 'METRO MANILA', 'NCR'),
 (2, 'BAGUMBAYAN', 'QUEZON CITY', 'METRO MANILA', 'NCR'),
 (3, 'POBLACION', 'MAKATI CITY', 'METRO MANILA', 'NCR'),
 (4, 'SAN LORENZO', 'MAKATI CITY', 'METRO MANILA', 'NCR'),
 (5, 'LAHUG', 'CEBU CITY', 'CEBU', 'REGION VII'),
 (6, 'MABOLO', 'CEBU CITY', 'CEBU', 'REGION VII'),
 (7, 'TALAMBAN', 'CEBU CITY', 'CEBU', 'REGION VII'),
 (8, 'POBLACION', 'DAVAO CITY', 'DAVAO DEL SUR', 'REGION XI'),
 (9, 'BUHANGIN', 'DAVAO CITY', 'DAVAO DEL SUR', 'REGION XI');

CREATE TABLE Stores (StoreID TEXT PRIMARY KEY, StoreName TEXT NOT NULL, Address TEXT NOT NULL, MobileNo TEXT,
  DirectLine TEXT, MallHours TEXT, Lat TEXT, Lon TEXT, StoreCode TEXT);
INSERT INTO Stores VALUES
 ('1', 'Welte Lin Cubao', 'Gateway Mall, Cubao, Quezon City', '09170000001', '(02) 8000-0001', '10:00 AM - 9:00 PM', '14.6203', '121.0530', 'CUB'),
 ('2', 'Welte Lin Makati', 'Glorietta 2, Ayala Center, Makati City', '09170000002', '(02) 8000-0002', '10:00 AM - 9:00 PM', '14.5509', '121.0254', 'MKT'),
 ('3', 'Welte Lin Cebu', 'Ayala Center Cebu, Cebu City', '09170000003', '(032) 800-0003', '10:00 AM - 9:00 PM', '10.3181', '123.9051', 'CEB'),
 ('4', 'Welte Lin Davao', 'Abreeza Mall, J.P. Laurel Ave, Davao City', '09170000004', '(082) 800-0004', '10:00 AM - 9:00 PM', '7.0907', '125.6110', 'DVO');

CREATE TABLE Points (Entry_No TEXT PRIMARY KEY, DocumentNo TEXT, Points TEXT, Freebie TEXT, Subtitle TEXT,
  Details TEXT, ExpirationDate TEXT, DateAdded TEXT, DateRedeemed TEXT);

CREATE TABLE ShoppingList (listID INTEGER PRIMARY KEY AUTOINCREMENT, listName TEXT, listNotes TEXT);

CREATE TABLE ShoppingListCategories (catID INTEGER PRIMARY KEY AUTOINCREMENT, catName TEXT);
INSERT INTO ShoppingListCategories (catName) VALUES ('fruits and vegetables'), ('dairy'), ('health and wellness'), ('household');

CREATE TABLE ShoppingListItems (id INTEGER PRIMARY KEY AUTOINCREMENT, listID INTEGER, itemName TEXT, quantity TEXT,
  unit TEXT, catID INTEGER, notes TEXT, Status INTEGER DEFAULT 1);
