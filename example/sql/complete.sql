select o. from orders o
