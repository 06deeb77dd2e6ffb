-- tables with keys and foreign keys
create schema shop;

create table customers (
  id int primary key,
  name varchar(100) not null,
  email varchar(200) unique,
  created timestamp default current_timestamp
);

create table orders (
  id int not null,
  customer_id int references customers (id),
  total numeric(10, 2) default 0 check (total >= 0),
  status varchar(10) collate "C",
  constraint orders_pk primary key (id)
);

create view big_orders as select id, total from orders where total > 100;
create index orders_customer_idx on orders (customer_id);
create sequence order_seq;
create synonym clients for customers;
create function order_count(cid int) returns int as 'select count(*) from orders where customer_id = cid';
create trigger orders_audit after insert or update on orders for each row begin end;
