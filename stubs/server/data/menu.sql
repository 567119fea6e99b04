-- The menu database (PizzaApp.sqlite) that androidCheckDatabase hands out, zipped with its pictures.
CREATE TABLE pizza_category (_id INTEGER PRIMARY KEY, category_name TEXT, category_name_alias TEXT,
    category_image TEXT, orderby INTEGER, parent_id INTEGER);
CREATE TABLE pizza_products (_id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, description TEXT,
    price INTEGER, favourite INTEGER DEFAULT 0);
CREATE TABLE pizza_i_wish (_id INTEGER PRIMARY KEY, pizza_id INTEGER, max_choosable_topping INTEGER);
CREATE TABLE pizza_extras (_id INTEGER PRIMARY KEY, name TEXT, price INTEGER);
CREATE TABLE pizza_extra_category_relationship (_id INTEGER PRIMARY KEY, category_id INTEGER, extra_id INTEGER);
CREATE TABLE pizza_cities (_id INTEGER PRIMARY KEY, city_name TEXT, zipcode INTEGER, district TEXT, district_name TEXT);

-- Root categories have parent 0; the favourites pseudo-category -1 has none.
INSERT INTO pizza_category VALUES (1, 'Pizzák', 'pizza', 'pizza.jpg', 30, 0);
INSERT INTO pizza_category VALUES (2, 'Italok', 'ital', 'ital.jpg', 20, 0);
INSERT INTO pizza_category VALUES (3, 'Desszertek', 'desszert', 'desszert.jpg', 10, 0);
INSERT INTO pizza_category VALUES (4, 'Klasszikus pizzák', 'pizza', 'klasszikus.jpg', 2, 1);
INSERT INTO pizza_category VALUES (5, 'Különleges pizzák', 'pizza', 'kulonleges.jpg', 1, 1);
INSERT INTO pizza_category VALUES (-1, 'Kedvencek', 'kedvenc', 'kedvenc.jpg', 0, NULL);

INSERT INTO pizza_products VALUES (1, 4, 'Margherita', 'Ebből készül: paradicsomszósz, mozzarella, bazsalikom.', 1490, 0);
INSERT INTO pizza_products VALUES (2, 4, 'Sonkás', 'Ebből készül: paradicsomszósz, sonka, sajt.', 1690, 0);
INSERT INTO pizza_products VALUES (3, 5, 'Négysajtos', 'Ebből készül: tejfölös alap, négyféle sajt.', 1990, 0);
INSERT INTO pizza_products VALUES (4, 5, 'Álompizza', 'A feltéteket te választod.', 1590, 0);
INSERT INTO pizza_products VALUES (5, 2, 'Kóla 0,5 l', '', 390, 0);
INSERT INTO pizza_products VALUES (6, 2, 'Ásványvíz 0,5 l', '', 290, 0);
INSERT INTO pizza_products VALUES (7, 3, 'Tiramisu', 'Ebből készül: mascarpone, kávé, kakaó.', 790, 0);

INSERT INTO pizza_i_wish VALUES (1, 4, 4);

INSERT INTO pizza_extras VALUES (1, 'Sonka', 250);
INSERT INTO pizza_extras VALUES (2, 'Kukorica', 150);
INSERT INTO pizza_extras VALUES (3, 'Gomba', 200);
INSERT INTO pizza_extras VALUES (4, 'Extra sajt', 300);
INSERT INTO pizza_extras VALUES (5, 'Olívabogyó', 200);
INSERT INTO pizza_extras VALUES (6, 'Jalapeño', 200);
INSERT INTO pizza_extras VALUES (7, 'Bacon', 300);
INSERT INTO pizza_extras VALUES (8, 'Hagyma', 100);
INSERT INTO pizza_extras VALUES (9, 'Ananász', 200);
INSERT INTO pizza_extras VALUES (10, 'Tojás', 150);

-- Every pizza category offers every extra.
INSERT INTO pizza_extra_category_relationship (category_id, extra_id) SELECT 4, _id FROM pizza_extras;
INSERT INTO pizza_extra_category_relationship (category_id, extra_id) SELECT 5, _id FROM pizza_extras;

INSERT INTO pizza_cities VALUES (1, 'Debrecen', 4024, '', '');
INSERT INTO pizza_cities VALUES (2, 'Debrecen', 4025, '', '');
INSERT INTO pizza_cities VALUES (3, 'Debrecen', 4031, 'Józsa', 'Józsa');
INSERT INTO pizza_cities VALUES (4, 'Hajdúszoboszló', 4200, '', '');
