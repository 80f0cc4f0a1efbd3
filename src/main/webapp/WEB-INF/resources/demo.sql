-- The demo database. Every new connection runs this script (INIT in the URL of datasource.xml),
-- so it creates only missing tables and fills only empty ones.

CREATE TABLE IF NOT EXISTS SALES (
	ID INT PRIMARY KEY,
	REGION VARCHAR(20),
	SALESMAN VARCHAR(30),
	PRODUCT VARCHAR(30),
	SALE_MONTH INT,
	AMOUNT DECIMAL(10, 2)
);
INSERT INTO SALES SELECT * FROM (VALUES
	(1, 'East', 'Alice', 'Laptop', 1, 1200.00),
	(2, 'East', 'Alice', 'Printer', 1, 300.00),
	(3, 'East', 'Bob', 'Monitor', 1, 450.00),
	(4, 'West', 'Carol', 'Laptop', 1, 2400.00),
	(5, 'West', 'Dave', 'Printer', 1, 150.00),
	(6, 'North', 'Erin', 'Monitor', 1, 900.00),
	(7, 'North', 'Frank', 'Laptop', 1, 1100.00),
	(8, 'East', 'Bob', 'Laptop', 2, 1150.00),
	(9, 'East', 'Alice', 'Monitor', 2, 500.00),
	(10, 'West', 'Carol', 'Printer', 2, 320.00),
	(11, 'West', 'Dave', 'Laptop', 2, 1250.00),
	(12, 'North', 'Erin', 'Printer', 2, 280.00),
	(13, 'North', 'Frank', 'Monitor', 2, 430.00),
	(14, 'East', 'Alice', 'Laptop', 3, 2300.00),
	(15, 'East', 'Bob', 'Printer', 3, 310.00),
	(16, 'West', 'Carol', 'Monitor', 3, 880.00),
	(17, 'West', 'Dave', 'Monitor', 3, 470.00),
	(18, 'North', 'Erin', 'Laptop', 3, 1180.00),
	(19, 'North', 'Frank', 'Printer', 3, 160.00),
	(20, 'East', 'Bob', 'Monitor', 4, 920.00),
	(21, 'West', 'Carol', 'Laptop', 4, 1210.00),
	(22, 'West', 'Dave', 'Printer', 4, 290.00),
	(23, 'North', 'Erin', 'Monitor', 4, 460.00),
	(24, 'North', 'Frank', 'Laptop', 4, 2350.00)
) AS V WHERE NOT EXISTS (SELECT 1 FROM SALES);

CREATE TABLE IF NOT EXISTS DEPARTMENT (
	DEPT_ID INT PRIMARY KEY,
	DEPT_NAME VARCHAR(30)
);
INSERT INTO DEPARTMENT SELECT * FROM (VALUES
	(10, 'Sales'),
	(20, 'Finance'),
	(30, 'Research')
) AS V WHERE NOT EXISTS (SELECT 1 FROM DEPARTMENT);

CREATE TABLE IF NOT EXISTS EMPLOYEE (
	EMP_ID INT PRIMARY KEY,
	NAME VARCHAR(30),
	DEPT_ID INT,
	TITLE VARCHAR(30),
	SALARY DECIMAL(10, 2),
	HIRE_DATE DATE
);
INSERT INTO EMPLOYEE SELECT * FROM (VALUES
	(1, 'Alice', 10, 'Sales Manager', 5200.00, DATE '2015-03-01'),
	(2, 'Bob', 10, 'Salesman', 3900.00, DATE '2018-07-15'),
	(3, 'Carol', 10, 'Salesman', 4100.00, DATE '2016-01-10'),
	(4, 'Dave', 10, 'Salesman', 3700.00, DATE '2020-09-01'),
	(5, 'Erin', 10, 'Salesman', 3800.00, DATE '2019-04-20'),
	(6, 'Frank', 10, 'Salesman', 4000.00, DATE '2017-11-05'),
	(7, 'Grace', 20, 'Accountant', 4500.00, DATE '2014-06-30'),
	(8, 'Heidi', 20, 'Controller', 6100.00, DATE '2012-02-14'),
	(9, 'Ivan', 30, 'Engineer', 5600.00, DATE '2019-08-19'),
	(10, 'Judy', 30, 'Engineer', 5400.00, DATE '2021-05-03')
) AS V WHERE NOT EXISTS (SELECT 1 FROM EMPLOYEE);

-- Written back by the data-entry demo.
CREATE TABLE IF NOT EXISTS INVENTORY (
	ITEM_ID INT PRIMARY KEY,
	ITEM VARCHAR(30),
	QUANTITY INT,
	PRICE DECIMAL(10, 2),
	NOTE VARCHAR(100),
	CATEGORY VARCHAR(20),
	UNIT VARCHAR(10),
	ADDED DATE
);
INSERT INTO INVENTORY SELECT * FROM (VALUES
	(1, 'Laptop', 12, 1100.00, 'Fragile', 'Hardware', 'piece', DATE '2024-01-15'),
	(2, 'Printer', 30, 150.00, 'Heavy', 'Hardware', 'piece', DATE '2024-02-01'),
	(3, 'Monitor', 25, 230.00, 'Fragile,Heavy', 'Hardware', 'piece', DATE '2024-02-20'),
	(4, 'Keyboard', 60, 25.00, '', 'Accessory', 'box', DATE '2024-03-05'),
	(5, 'Mouse', 80, 12.50, 'On sale', 'Accessory', 'box', DATE '2024-03-05')
) AS V WHERE NOT EXISTS (SELECT 1 FROM INVENTORY);
