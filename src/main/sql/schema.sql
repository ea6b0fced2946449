-- user_id -1: 貸出なし
create sequence seq_book_id;
create sequence seq_user_id;
create table user_info (user_id integer primary key, name text not null);
create table books (book_id integer primary key, isbn text, title text, reg_date date, manufacturer text, user_id integer not null default -1);
create table author (book_id integer not null, arole text, name text);
