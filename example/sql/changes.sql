alter table orders add column shipped date;
alter table orders rename column status to state;
alter table customers add constraint customers_email_uq unique (email);
comment on table orders is 'Orders placed by customers';
comment on column customers.name is 'Full name';
alter table missing_table add column x int;
