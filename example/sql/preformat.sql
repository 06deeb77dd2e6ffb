select a b, count(*) cnt, c as d from t;
select e, -- first
  f, -- second
  g
from t;
