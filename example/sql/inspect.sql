create table t (to int, "of" int, name int, _x int);
select name from t;
