with recent as (select id, customer_id from orders where id > 10)
select c.name as customer, r.id
from customers c
  join recent r on r.customer_id = c.id
where c.email is not null
order by customer, 2;

select o.customer_id, sum(o.total) total_sum
from orders o
group by o.customer_id
having sum(o.total) > 10
qualify row_number() over (partition by o.customer_id order by o.id) = 1;

select * from orders match_recognize (
  partition by customer_id
  order by id
  measures first(a.id) as first_id, last(b.id) as last_id
  one row per match
  pattern (a b+)
  define b as b.total > prev(b.total)
) m;

insert into customers (id, name) values (1, 'Ann') returning id;
update orders set total = total * 2 where id = :order_id;
delete from orders where created < DATE '2024-01-31';
select CAST(total AS varchar(20)), total::int, case when total > 1 then 'big' else 'small' end from orders;
select unknown_column from orders;
